package org.lanvorix.kpi.ssap.message.parameter;

/**
 * The status parameter of an SSAP response.
 * 
 */
public class SSAPMessageStatusParameter {

	/**
	 * Statuses a SIB answers with
	 */
	public enum SIBStatus {
		STATUS_OK("m3:Success"), SIB_ERROR("m3:SIB.Error");

		private final String value;

		SIBStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * The status with this value, or null
		 */
		public static SIBStatus fromValue(String value) {
			// A linear scan. A null or unmatched value gives null where valueOf would throw.
			for (SIBStatus status : SIBStatus.values())
				if (status.getValue().equals(value))
					return status;
			return null;
		}
	}

}
