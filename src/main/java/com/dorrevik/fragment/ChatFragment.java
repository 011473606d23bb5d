/*
 * Shows one conversation as a chat list, fetches its pages over the network and sends the user's
 * replies. The list messages holds rows newest first, and MessageAdapter draws it in reverse so
 * the newest row sits at the bottom, with a time shown only above some rows. Page 1 is fetched
 * when the view is created and then every 30 seconds by a Timer, and pulling the list fetches the
 * next older page. Both answers reach messageHandler, which merges the rows into messages. A sent
 * reply is shown at once and taken back if the send fails, and a failed fetch with nothing held
 * falls back to rows stored in the database for this conversation.
 */
package com.dorrevik.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.SiteMessageDetailListTO;
import com.dorrevik.data.to.SiteMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ResourceIds.Drawable2;
import com.dorrevik.util.ResourceIds.Id;
import com.dorrevik.util.ResourceIds.Layout;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;
import com.dorrevik.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The context, listener and spinOnce used below are not declared here, so they come from
 * BaseFragment.
 */
public class ChatFragment extends BaseFragment {

	private LinearLayout toolbarLayout;

	PullToRefreshListView listView;
	EditText inputField;
	/** view的根布局 **/
	private ViewGroup rootView;

	/**
	 * Intent extra key whose Parcelable value becomes centerMessage, the conversation being shown.
	 */
	public static final String EXTRA_MESSAGE_CHAT_TO = "MESSAGE_CHAT_TO";
	
	private TextView titleView;
	/** 刷新按钮，用于同步信息 **/
	private ImageView refreshImage;
	/** 聊天对话气泡发送按钮 **/
	Button sendButton;
	/** 每页消息条数 **/
	private static final int PAGE_SIZE = 10;

	/**
	 * Started once per inflated rootView and cancelled in onBackPressed or onDestroy; each new Timer
	 * runs on its own background thread.
	 */
	Timer pollTimer;
	/**
	 * Used as both the first delay and the period, so the first timed poll comes 30 s after the
	 * view is built.
	 */
	public static final int POLL_INTERVAL_MS = 30000;//轮训间隔时间
	/**
	 * Equals 180000 ms. This is the gap after the last shown time that makes computeTimeLabels
	 * show another time.
	 */
	public static final int TIME_GAP_MS = 3 * 60 * 1000;
	/**
	 * The conversation shown: its message key selects pages and stored rows, its target id and
	 * title go into each send, and its icon URL is the peer avatar.
	 */
	CenterMessageTO centerMessage;
	private Intent intent;
	/**
	 * Prefix of the page opened from an avatar tap; the user id or the sender id is appended.
	 */
	public static final String SPACE_URL = "http://i.portal.example/space/";
	/**
	 * Re-read on every onCreateView. It supplies the token and id for requests and the avatar for
	 * own rows.
	 */
	UserTO currentUser;
	/**
	 * Last page asked for by a pull, set to held count / PAGE_SIZE + 1.
	 */
	int pageIndex = 1;
	/**
	 * Row types set by markMessageSides and by a send; getView picks the bubble side from them.
	 */
	private static final int TYPE_SELF = 0;
	private static final int TYPE_PEER = 1;
	/**
	 * Rows newest first: sends and polled rows go in at index 0, and older pages are appended at
	 * the end. It is also the adapter's list, so every change must be followed by
	 * adapter.notifyDataSetChanged to keep timeLabels the same length.
	 */
	List<SiteMessageDetailListTO> messages;
	/**
	 * Filled by the network callback, which hands it to messageHandler as the message's obj, so
	 * each response keeps its own rows.
	 */
	private List<SiteMessageDetailListTO> newMessages;
	MessageAdapter adapter;
	
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there. msg.what picks the merge: MSG_REFRESH
	 * for an older page, MSG_LOAD_MORE for a polled first page.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached, a late answer is dropped without touching the list.
			if (getActivity() != null) {
				List<SiteMessageDetailListTO> newMessages = (List<SiteMessageDetailListTO>) msg.obj;
				switch (msg.what) {

				// Older page appended at the end. When the held count is not a multiple of 10, the
				// first count % 10 rows of the page are already held and are dropped. For 23 held,
				// the first 3 rows of page 3 are dropped; a shorter page is dropped whole.
				case MSG_REFRESH:
					// Each row is marked self or peer by its sender before it joins the list.
					markMessageSides(newMessages);
					if (messages.size() % PAGE_SIZE != 0) {
						int delta = messages.size() % PAGE_SIZE;
						for (int i = 0; i < delta && !newMessages.isEmpty(); i++) {
							newMessages.remove(0);
						}
					}
					// Appended rows are drawn at the top by getView, hence scrollToTop.
					messages.addAll(newMessages);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					scrollToTop();
					break;

				// Page 1 polled for newer messages: keep only the rows not held yet so the existing
				// ones are not added twice.
				case MSG_LOAD_MORE:
					markMessageSides(newMessages);
					if (messages.size() > 0) {
						String firstId = messages.get(0).getMsgId();
						// Ids of every held row; contains scans this list, so each check costs the
						// held count.
						List<String> heldIds = new ArrayList<String>();
						for (SiteMessageDetailListTO held : messages) {
							heldIds.add(held.getMsgId());
						}
						List<SiteMessageDetailListTO> sublist = new ArrayList<SiteMessageDetailListTO>();
						int index = 0;
						// Skips the held rows, the user's sent ones among them, so a reply that came
						// before a send is kept. While the newest sent row has no id yet (its send is
						// unanswered), the page is left to the next poll.
						while (index < newMessages.size()) {
							if (firstId != null) {
								if (!heldIds.contains(newMessages.get(index).getMsgId())) {
									sublist.add(newMessages.get(index));
								}
								index++;
							} else {
								break;
							}
						}
						//然后把取到的新消息列表重新赋值给newMessages
						newMessages=sublist;
					}
					
					// Rows are added only when some are new. Index 0 is drawn at the bottom, so
					// the list scrolls to the newest row.
					if (newMessages.size() != 0) {
						messages.addAll(0, newMessages);
						adapter.notifyDataSetChanged();
						scrollToBottom();
					}
				
					// Called whether or not rows were added.
					listView.onRefreshComplete();
					
					break;
				}
			}
		};
	};
	
	/**
	 * Used as they stand: MSG_LOAD_MORE marks page 1 from creation and polling, MSG_REFRESH an
	 * older page from a pull.
	 */
	private static final int MSG_LOAD_MORE = 1;
	private static final int MSG_REFRESH = 0;


	/**
	 * getView draws the last list item at the last position, so that position is the newest row.
	 */
	private void scrollToBottom() {
		listView.getRefreshableView().setSelection(adapter.getCount() - 1);
	}

	/**
	 * Position 0 shows the oldest held row.
	 */
	private void scrollToTop() {
		listView.getRefreshableView().setSelection(0);
	}

	/**
	 * URI of the latest send, rebuilt on each send tap.
	 */
	Uri sendUri;

	/**
	 * The view, adapter, listeners and poll Timer are built only on the first call; later calls
	 * reuse rootView and just refetch page 1.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept across view recreation: the adapter of a reused rootView holds this list.
		if (messages == null) {
			messages = new ArrayList<SiteMessageDetailListTO>();
		}

		if (centerMessage == null) {
			// Read only while null, so a value already set survives later calls.
			centerMessage = getActivity().getIntent().getParcelableExtra(EXTRA_MESSAGE_CHAT_TO);			
		}
		currentUser = Util.getUserTO(context);
		//如果不需要对原有的view进行细节的变动，就使用原有的view
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(Layout.messageChat, container, false);

			// A click listener makes the root clickable, so taps on its empty areas stop here and
			// don't reach views beneath it.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// 更改标题栏的颜色
			ViewGroup titleBar = (ViewGroup) rootView.findViewById(Id.titleBar);
			ImageLoader loader = new ImageLoader(context);
			// The title bar gets the drawable that ImageLoader returns for the URL string stored
			// under this key; when it returns null, the layout's own background stays.
			Drawable drawable = loader.getDrawable(Util.getFromSharedPreferences("dj_float_title_pic_url", context, null));
			if (drawable != null) {
				titleBar.setBackgroundDrawable(drawable);
			}
			
			// 同步按钮，用以同步消息数据
			refreshImage = (ImageView) rootView.findViewById(Id.chatRefresh);
			// 获取返回键
			toolbarLayout = (LinearLayout) rootView.findViewById(Id.chatBack);
			// 列表控件，显示聊天对话列表
			listView = (PullToRefreshListView) rootView.findViewById(Id.chatList);
			// 标题
			titleView = (TextView) rootView.findViewById(Id.chatTitle);
			// 发送按钮
			sendButton = (Button) rootView.findViewById(Id.chatSend);
			// 输入框
			inputField = (EditText) rootView.findViewById(Id.chatInput);
			/**
			 * 设置标题
			 */
			if (centerMessage != null) {
				titleView.setText(centerMessage.getTitle());
			} else {
				titleView.setText("系统标题");
			}
			// Gives the button the look that matches the input's current text.
			updateSendButton();
			// The adapter holds messages itself, so changes to that list show after
			// notifyDataSetChanged.
			adapter = new MessageAdapter(messages);
			listView.setAdapter(adapter);
			// After 300 ms, if nothing has loaded yet, the list is hidden; the adapter shows it
			// again once rows arrive.
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (messages != null && messages.size() == 0 && getActivity() != null) {
						//如果没有聊天记录，就直接隐藏
						listView.setVisibility(View.INVISIBLE);
					}
				}
			}, 300);

			/** 左侧的返回按钮 **/
			toolbarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBack();
					}
				}
			});
			/** 刷新按钮的点击 **/
			refreshImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This tap only spins the image; no fetch is started here.
					spinOnce(v, 0);
				}
			});
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The send is optimistic: the row is shown at once and takes the id that the
					// send's answer gives; a failed send takes the row back with a notice.
					String content = inputField.getText().toString();
					/**
					 * 如果内容为空
					 */
					if (TextUtils.isEmpty(inputField.getText())) {
						// Empty input sends nothing; the button is just given the disabled look
						// again.
						sendButton.setTextColor(Color.GRAY);
						sendButton.setBackgroundResource(Drawable2.sendButtonDisabled);
					} else {
						sendButton.setTextColor(Color.WHITE);
						sendButton.setBackgroundResource(Drawable2.sendButtonEnabled);
						// content was read above, so clearing loses nothing. Clearing fires the
						// text watcher, which at once gives the button the disabled look again.
						inputField.setText("");
						/** 设置列表适配器的数据 **/
						SiteMessageDetailListTO newMessage = new SiteMessageDetailListTO();
						// The user's own row. It has no time; its id comes with the send's
						// answer, and the next poll keeps the rows ahead of it.
						newMessage.setType(TYPE_SELF);
						newMessage.setContent(content);
						// Index 0 is the newest row, drawn at the bottom.
						messages.add(0, newMessage);
						adapter.notifyDataSetChanged();
						scrollToBottom();
						// Built from the user's id, name and token, the conversation's target id
						// and title, and the typed text.
						sendUri = SdkUrlBuilder.buildSendSiteMessageUri(context, currentUser.getUserId(), 
								currentUser.getUserName(), centerMessage.getTargetId().longValue(), centerMessage.getTitle(), 
								content, currentUser.getToken(), currentUser.getUserId());
						// 发送请求（1 为 POST）
						StringRequest sendRequest = new StringRequest(Request.Method.POST, sendUri.toString(), new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// The answer is parsed twice, once for the row's id and once for
								// the result code. Any code other than "2000" counts as a failed
								// send.
								newMessage.setMsgId(new Gson().fromJson(response, SiteMessageDetailListTO.class).getMsgId());
								if (!"2000".equals(new Gson().fromJson(response, SiteMessageTO.class).getCode())) {
									// Removing newMessage takes back the row added before the
									// request.
									messages.remove(newMessage);
									adapter.notifyDataSetChanged();
									Util.showToast(context, "发送失败");
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or server error takes the row back the same way.
								messages.remove(newMessage);
								adapter.notifyDataSetChanged();
								Util.showToast(context, "发送失败");
							}
						});
						// Queued through RequestManager; the listeners above run when Volley
						// delivers the answer.
						RequestManager.addRequest(context, sendRequest);
					}
				}

			});

			// 输入框的监听，实时显示发送按钮的色值
			inputField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every change, including the clearing after a send.
					updateSendButton();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// 下拉进行刷新，请求历史消息
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (Util.checkNet(context)) {
						// For 0 held rows page 1 is asked, for 10 page 2 and for 23 page 3; the
						// MSG_REFRESH merge then drops the rows already held.
						pageIndex = messages.size() / PAGE_SIZE + 1;
						loadMessages(pageIndex,MSG_REFRESH);
					} else {
						// Offline, no request is made, so the pull indicator is ended here.
						listView.onRefreshComplete();
						scrollToTop();
					}
				}
			});
			//定时轮询消息更新
			pollTimer = new Timer();
			// Runs loadMessages on the Timer's own thread. Only the request is built there, and
			// the rows reach the list through messageHandler.
			pollTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					loadMessages(1,MSG_LOAD_MORE);
				}
			}, POLL_INTERVAL_MS, POLL_INTERVAL_MS);		
		} 

		// A reused rootView may still sit in its old container, and returning a view that already
		// has a parent makes the framework throw when it adds it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		//从网络获取到新的消息并且刷新消息列表
		loadMessages(1,MSG_LOAD_MORE);

		return rootView;
	}
	

	private void initState() {
		messages = new ArrayList<SiteMessageDetailListTO>();
		
		if (centerMessage == null) {
			centerMessage = getActivity().getIntent().getParcelableExtra(EXTRA_MESSAGE_CHAT_TO);			
		}
		currentUser = Util.getUserTO(context);
	}

	/**
	 * Formats in the default time zone, e.g. 0 gives 1970-01-01 00:00 in UTC. A new formatter is
	 * made per call, since SimpleDateFormat instances are not meant to be shared across threads,
	 * and null is returned if formatting throws.
	 */
	private static String formatTime(long time) {
		String timeStr = null;
		try {
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timeStr = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	/**
	 * 获取从服务器获取对话的历史记录
	 * 
	 * @param pageIndex
	 */
	private void loadMessages(final int pageIndex,final int what) {
		// Asks for page pageIndex of the conversation named by the message key, with the user's
		// token and id. what is passed through to messageHandler to pick the merge.
		Uri queryUri = SdkUrlBuilder.buildQuerySiteMessageUri(context, pageIndex, centerMessage.getMessageKey(), 
				currentUser.getToken(), currentUser.getUserId());
		// 0 为 GET
		JsonRequest<SiteMessageTO> historyRequest = new JsonRequest<SiteMessageTO>(Request.Method.GET, queryUri.toString(), new Response.Listener<SiteMessageTO>() {

			@Override
			public void onResponse(SiteMessageTO response) {
				// A pull's indicator ends with every answer, one with no rows or another code too.
				if (what == MSG_REFRESH) {
					listView.onRefreshComplete();
				}
				// Only code "2000" with a non-empty list is merged; any other answer leaves the
				// list as it is.
				if (response.getCode().equals("2000")) {
					if (response != null && response.getData().getList().size() != 0) {
						newMessages = response.getData().getList();
						// The rows travel in msg.obj, so the handler merges exactly this answer's
						// list.
						android.os.Message msg = messageHandler.obtainMessage();
						msg.what = what;
						msg.obj = newMessages;
						messageHandler.sendMessage(msg);
						// 历史消息存入数据库
						if (pageIndex == 1) {
							DatabaseUtil.getInstance(context).saveMessages(newMessages, centerMessage.getMessageKey());
						}
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (what == MSG_REFRESH) {
					listView.onRefreshComplete();
				}
				// With nothing held, the rows stored for this conversation are shown instead; when
				// rows are held, an error leaves them untouched.
				if (messages.size() == 0) {
					if (getActivity() != null) {
						// The stored rows are added and the adapter notified on the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								messages.addAll(DatabaseUtil.getInstance(context).getMessages(centerMessage.getMessageKey()));
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}

		}, null, SiteMessageTO.class);
		// 发送请求
		RequestManager.addRequest(context, historyRequest);
	}

	private void initViews() {
		// 更改标题栏的颜色
		ViewGroup titleBar = (ViewGroup) rootView.findViewById(Id.titleBar);
		ImageLoader loader = new ImageLoader(context);
		Drawable drawable = loader.getDrawable(Util.getFromSharedPreferences("dj_float_title_pic_url", context, null));
		if (drawable != null) {
			titleBar.setBackgroundDrawable(drawable);
		}
		
		// 同步按钮，用以同步消息数据
		refreshImage = (ImageView) rootView.findViewById(Id.chatRefresh);
		// 获取返回键
		toolbarLayout = (LinearLayout) rootView.findViewById(Id.chatBack);
		// 列表控件，显示聊天对话列表
		listView = (PullToRefreshListView) rootView.findViewById(Id.chatList);
		// 标题
		titleView = (TextView) rootView.findViewById(Id.chatTitle);
		// 发送按钮
		sendButton = (Button) rootView.findViewById(Id.chatSend);
		// 输入框
		inputField = (EditText) rootView.findViewById(Id.chatInput);
		/**
		 * 设置标题
		 */
		if (centerMessage != null) {
			titleView.setText(centerMessage.getTitle());
		} else {
			titleView.setText("系统标题");
		}
		updateSendButton();
		adapter = new MessageAdapter(messages);
		listView.setAdapter(adapter);
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (messages != null && messages.size() == 0 && getActivity() != null) {
					//如果没有聊天记录，就直接隐藏
					listView.setVisibility(View.INVISIBLE);
				}
			}
		}, 300);

		/** 左侧的返回按钮 **/
		toolbarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBack();
				}
			}
		});
		/** 刷新按钮的点击 **/
		refreshImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinOnce(v, 0);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = inputField.getText().toString();
				/**
				 * 如果内容为空
				 */
				if (TextUtils.isEmpty(inputField.getText())) {
					sendButton.setTextColor(Color.GRAY);
					sendButton.setBackgroundResource(Drawable2.sendButtonDisabled);
				} else {
					sendButton.setTextColor(Color.WHITE);
					sendButton.setBackgroundResource(Drawable2.sendButtonEnabled);
					inputField.setText("");
					/** 设置列表适配器的数据 **/
					SiteMessageDetailListTO newMessage = new SiteMessageDetailListTO();
					newMessage.setType(TYPE_SELF);
					newMessage.setContent(content);
					messages.add(0, newMessage);
					adapter.notifyDataSetChanged();
					scrollToBottom();
					sendUri = SdkUrlBuilder.buildSendSiteMessageUri(context, currentUser.getUserId(), 
							currentUser.getUserName(), centerMessage.getTargetId().longValue(), centerMessage.getTitle(), 
							content, currentUser.getToken(), currentUser.getUserId());
					// 发送请求（1 为 POST）
					StringRequest sendRequest = new StringRequest(Request.Method.POST, sendUri.toString(), new Response.Listener() {

						@Override
						public void onResponse(Object response) {
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					RequestManager.addRequest(context, sendRequest);
				}
			}

		});

		// 输入框的监听，实时显示发送按钮的色值
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 下拉进行刷新，请求历史消息
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (Util.checkNet(context)) {
					pageIndex = messages.size() / PAGE_SIZE + 1;
					loadMessages(pageIndex,MSG_REFRESH);
				} else {
					listView.onRefreshComplete();
					scrollToTop();
				}
			}
		});
		//定时轮询消息更新
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				loadMessages(1,MSG_LOAD_MORE);
			}
		}, POLL_INTERVAL_MS, POLL_INTERVAL_MS);

	}

	/**
	 * Passes the conversation and the flag to MessageHelper.requestMessageStatus; onBackPressed
	 * calls it with false.
	 */
	public final void setRead(boolean isRead) {
		MessageHelper.requestMessageStatus(context, centerMessage, isRead);
	}
	
	@Override
	public final boolean onBackPressed() {
		// Stops polling as back closes the screen; onDestroy does so for any other close.
		if (pollTimer!=null) {
			// A poll already running still finishes, but no more are scheduled after cancel.
			pollTimer.cancel();
		}
		setRead(false);
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Closing the screen any other way (e.g. the activity finishing) stops polling too.
		if (pollTimer != null) {
			// Calling cancel again after onBackPressed has no further effect.
			pollTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Caches the five views found in one row, kept as the row's tag, so a recycled row skips the
	 * lookups.
	 */
	final class ViewHolder {
		TextView selfText;
		TextView peerText;
		NetworkImageView selfAvatar;
		NetworkImageView peerAvatar;
		TextView timeView;
	}

	/**
	 * Changes only the look. The button stays clickable, and the send handler itself ignores empty
	 * input.
	 */
	final void updateSendButton() {
		if (TextUtils.isEmpty(inputField.getText())) {
			sendButton.setTextColor(Color.GRAY);
			sendButton.setBackgroundResource(Drawable2.sendButtonDisabled);
		} else {
			sendButton.setTextColor(Color.WHITE);
			sendButton.setBackgroundResource(Drawable2.sendButtonEnabled);
		}
	}

	/**
	 * Draws items in reverse: position p shows item size - 1 - p, so the oldest held row is at the
	 * top. timeLabels is indexed by position and is rebuilt in the constructor and in each notify
	 * call.
	 */
	final class MessageAdapter extends BaseAdapter {
		private List<SiteMessageDetailListTO> items;
		LayoutInflater inflater;
		public MessageAdapter(List<SiteMessageDetailListTO> items) {
			this.items = items;
			computeTimeLabels();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Per position, the time to show above that row, or 0 to hide the time line.
		 */
		private long[] timeLabels;
		private SiteMessageDetailListTO currentItem;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If no user was read, the first user stored in the database is used.
			if (currentUser == null) {
				currentUser = DatabaseUtil.getInstance(context).getUsers().get(0);
			}
			final ViewHolder viewHolder;
			// A fresh row is inflated only when there is none to recycle; a recycled one brings
			// its holder in the tag.
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(Layout.messageChatItem, null);
				viewHolder.peerAvatar = (NetworkImageView)convertView.findViewById(Id.peerAvatar);
				viewHolder.selfAvatar = (NetworkImageView)convertView.findViewById(Id.selfAvatar);
				viewHolder.selfText = (TextView) convertView.findViewById(Id.selfText);
				viewHolder.peerText = (TextView) convertView.findViewById(Id.peerText);
				viewHolder.timeView = (TextView) convertView.findViewById(Id.chatTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The peer avatar click listener reads this row's item, not the field that the next
			// bound row overwrites.
			currentItem = items.get(getCount() - 1 - position);
			final SiteMessageDetailListTO item = currentItem;
			// Indexed by position, the same display order that computeTimeLabels walks.
			long time = timeLabels[position];
			if (time > 0) {
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(formatTime(time));
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
			}
			if (currentItem.getType() == TYPE_SELF) {
				// A recycled row that had hidden both views of the self pair shows them again, and
				// the peer pair is hidden.
				if (viewHolder.selfText.getVisibility() == View.GONE && viewHolder.selfAvatar.getVisibility() == View.GONE) {
					viewHolder.selfAvatar.setVisibility(View.VISIBLE);
					viewHolder.selfText.setVisibility(View.VISIBLE);
				}
				viewHolder.peerAvatar.setVisibility(View.GONE);
				viewHolder.peerText.setVisibility(View.GONE);

				// Own rows load the user's avatar URL, peer rows the conversation's icon URL, both
				// with Drawable2.defaultAvatar passed along.
				ImageLoader.loadImage(context, viewHolder.selfAvatar, currentUser.getAvatarUrl(), 
						Drawable2.defaultAvatar , false);
				viewHolder.selfText.setText(currentItem.getContent());
			} else if (currentItem.getType() == TYPE_PEER) {
				if (viewHolder.peerText.getVisibility() == View.GONE && viewHolder.peerAvatar.getVisibility() == View.GONE) {
					viewHolder.peerAvatar.setVisibility(View.VISIBLE);
					viewHolder.peerText.setVisibility(View.VISIBLE);
				}
				viewHolder.selfAvatar.setVisibility(View.GONE);
				viewHolder.selfText.setVisibility(View.GONE);

				ImageLoader.loadImage(context, viewHolder.peerAvatar, centerMessage.getIconUrl(), 
						Drawable2.defaultAvatar , false);
				viewHolder.peerText.setText(currentItem.getContent());
			}
			// Listeners are set anew on each bind, so a recycled row's listeners follow its new
			// item.
			if (viewHolder.selfAvatar.getVisibility() == View.VISIBLE) {
				viewHolder.selfAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Opens the user's own space page through listener.openUrl.
							listener.openUrl("", SPACE_URL + currentUser.getUserId(), "");
						}
					}
				});
				viewHolder.selfText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only non-empty text is copied to the clipboard, followed by a toast.
						if (!TextUtils.isEmpty(viewHolder.selfText.getText())) {
							ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(viewHolder.selfText.getText());
							Util.showToast(context, "亲，内容复制到粘贴板上了!");
						}
						// Returns false, so the long press is not consumed.
						return false;
					}
				});
			}
			if (viewHolder.peerAvatar.getVisibility() == View.VISIBLE) {
				viewHolder.peerAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Reads item, this row's own final copy, so the sender id matches the
							// tapped row.
							listener.openUrl("", SPACE_URL + item.getSenderId(), "");
						}
					}
				});
				viewHolder.peerText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!TextUtils.isEmpty(viewHolder.peerText.getText())) {
							ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(viewHolder.peerText.getText());
							Util.showToast(context, "亲，内容复制到粘贴板上了!");
						}
						return false;
					}
				});
			}
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Labels are rebuilt before super notifies the list, so getView never reads an array
			// of the old length.
			computeTimeLabels();
			// The list is shown again once it holds rows and hidden when it is empty.
			listView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
			super.notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			// Invalidation rebuilds the labels the same way.
			computeTimeLabels();
			super.notifyDataSetInvalidated();
		}
		
		// 相隔超过 TIME_GAP_MS 的消息才显示时间
		private void computeTimeLabels() {
			// The array is sized to the current list, one slot per position.
			timeLabels = new long[items.size()];
			long prevTime = 0;
			for (int i = 0; i < items.size(); i++) {
				// Walks in display order, oldest first, matching the reversal in getView.
				long time = items.get(getCount() - 1 - i).getTime();
				// The gap is measured from the last shown time, not from the row before. Rows at
				// 10:00, 10:02 and 10:04 show 10:00 and 10:04, since 10:04 is 4 minutes after
				// 10:00. prevTime starts at 0, so the first row's time is shown once it exceeds
				// 180000 ms.
				if (time - prevTime > TIME_GAP_MS) {
					timeLabels[i] = time;
					prevTime = time;					
				} else {
					timeLabels[i] = 0;
				}
				new StringBuilder().append(timeLabels[i]);
			}
		}		
	}

	/**
	 * 为集合里面的消息设置类型
	 * 
	 * @param messages
	 *            集合
	 */
	private void markMessageSides(List<SiteMessageDetailListTO> messages) {
		// Rows whose sender id equals the user's id become TYPE_SELF and all others TYPE_PEER; the
		// rows are changed in place.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getSenderId() == currentUser.getUserId()) {
				messages.get(i).setType(TYPE_SELF);
			} else {
				messages.get(i).setType(TYPE_PEER);
			}
		}
	}
}
