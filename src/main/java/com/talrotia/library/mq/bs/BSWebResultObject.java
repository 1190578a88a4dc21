package com.talrotia.library.mq.bs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of a broker web API "do" call (money/do*, productmove/do*): is_success "Y" on
 * success, else err_code and remark carry the reason.
 */
public class BSWebResultObject {

	@Expose
	@SerializedName("is_success")
	private String isSuccess;

	@Expose
	@SerializedName("err_code")
	private String err_code;

	@Expose
	@SerializedName("remark")
	private String remark;

	public boolean getIsSuccess() {
		return "Y".equalsIgnoreCase(isSuccess);
	}

	public String getErr_code() {
		return err_code;
	}

	public String getRemark() {
		return remark;
	}
}
