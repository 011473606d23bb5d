package com.dorrevik.data.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import com.dorrevik.SdkTestCase;
import com.google.gson.Gson;

import org.junit.Test;

public class LotteryInfoBaseTOTest extends SdkTestCase {

    @Test
    public void parsesTheServerJsonAndPassesThroughAParcel() {
        LotteryInfoBaseTO parsed = new Gson().fromJson("{\"info\":{},\"times\":3,\"record\":["
                + "{\"awardId\":7,\"id\":70,\"thingId\":5,\"thingName\":\"金币\",\"winTime\":1700000000,"
                + "\"category\":1,\"mid\":42,\"nickName\":\"小明\",\"useCateogry\":\"game\"}]}", LotteryInfoBaseTO.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(parsed, 0);
        parcel.setDataPosition(0);
        LotteryInfoBaseTO copy = parcel.readParcelable(LotteryInfoBaseTO.class.getClassLoader());
        parcel.recycle();
        assertNotNull(copy.getInfo());
        assertEquals(3, copy.getTimes());
        assertEquals(1, copy.getRecords().size());
        assertEquals("小明", copy.getRecords().get(0).getNickName());
        assertEquals("金币", copy.getRecords().get(0).getThingName());
        assertEquals(5L, copy.getRecords().get(0).getThingId());
    }
}
