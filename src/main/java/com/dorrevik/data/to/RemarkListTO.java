package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The remarks of the saved accounts.
 */
public class RemarkListTO extends BaseTO {
    @SerializedName("remarks")
    List<AccountRemarkTO> remarks;

    public List<AccountRemarkTO> getRemarks() {
        return remarks;
    }
}
