/*
 * Carries the id, type and result text of an item being shared, on top of the user, company,
 * session, token and timestamp fields inherited from BaseRequestParam. The constructor sets all
 * three share fields, and the setters can change them.
 */
package com.daldanix.beem.model;

public class AmpShareRequestParam extends BaseRequestParam {

	private Long ampId;
	private AmpTypeEnum ampType;
	private String ampResult;

	public AmpShareRequestParam(Long ampId, AmpTypeEnum ampType,
			String ampResult) {

		super();
		this.ampId = ampId;
		this.ampType = ampType;
		this.ampResult = ampResult;
	}

	public Long getAmpId() {

		return ampId;
	}

	public void setAmpId(Long ampId) {

		this.ampId = ampId;
	}

	public AmpTypeEnum getAmpType() {

		return ampType;
	}

	public void setAmpType(AmpTypeEnum ampType) {

		this.ampType = ampType;
	}

	public String getAmpResult() {

		return ampResult;
	}

	public void setAmpResult(String ampResult) {

		this.ampResult = ampResult;
	}

	@Override
	public String toString() {

		// Lists only the three share fields, not the inherited ones.
		return "AmpShareRequestParam [ampId=" + ampId + ", ampType=" + ampType
				+ ", ampResult=" + ampResult + "]";
	}

}
