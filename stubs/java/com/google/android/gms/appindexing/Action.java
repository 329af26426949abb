// Stand-in for Google app indexing's Action (indexing service, not rebuilt): a plain type/object/status holder with its builder.
package com.google.android.gms.appindexing;

/**
 * Holds the type, object and status the builder was given, unchecked and unchanged; nothing here
 * calls an indexing service.
 */
public class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	private final String type;
	private final Thing object;
	private final String actionStatus;

	private Action(String type, Thing object, String actionStatus) {
		this.type = type;
		this.object = object;
		this.actionStatus = actionStatus;
	}

	public String getType() {
		return type;
	}

	public Thing getObject() {
		return object;
	}

	public String getActionStatus() {
		return actionStatus;
	}

	public static class Builder {
		private final String type;
		private Thing object;
		private String actionStatus;

		public Builder(String type) {
			this.type = type;
		}

		public Builder setObject(Thing object) {
			this.object = object;
			return this;
		}

		public Builder setActionStatus(String actionStatus) {
			this.actionStatus = actionStatus;
			return this;
		}

		public Action build() {
			return new Action(type, object, actionStatus);
		}
	}
}
