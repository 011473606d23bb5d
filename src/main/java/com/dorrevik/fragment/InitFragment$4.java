package com.dorrevik.fragment;

import com.android.volley.Response;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.util.Util;

/**
 * Handles the VIP privilege detail response. Data is stored only when the code is 2000.
 */
final class InitFragment$4 implements Response.Listener<InitVipPrivilegeTO> {
    final InitFragment this$0;
    final long val$updateTime;

    InitFragment$4(InitFragment this$0, long val$updateTime) {
        this.this$0 = this$0;
        this.val$updateTime = val$updateTime;
    }

    @Override
    public void onResponse(InitVipPrivilegeTO response) {
        if (response != null && response.getMsgCode() == 2000L) {
            // 至此，VIP特权详情请求成功，将数据进行保存
            Util.saveObject(this.this$0.context, "dj_key_vip_privilege_info", response.getVipPrivileges());
            // 保存svip特权
            Util.saveObject(this.this$0.context, "dj_key_svip_privilege_info", response.getSvipPrivileges());
            // The update time is saved only after both lists are stored, so a failed response
            // leaves the old time and a later request can try again.
            Util.sharedPreferencesSave("dj_key_vip_privilege_last_update_time", this.val$updateTime,
                    this.this$0.context);
        }
    }
}
