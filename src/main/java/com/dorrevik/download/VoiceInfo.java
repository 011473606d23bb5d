package com.dorrevik.download;

/**
 * A message's voice to load: where it is, which message it belongs to, and where it is kept.
 */
public class VoiceInfo {
    public String url;
    public long messageId;
    public String localPath;
}
