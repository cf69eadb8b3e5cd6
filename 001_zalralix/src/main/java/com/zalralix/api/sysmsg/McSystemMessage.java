package com.zalralix.api.sysmsg;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * A message of the system administrators to the users (e.g. a maintenance window), identified by its digest.
 */
public final class McSystemMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** NEW: not yet seen; VISIBLE: seen, still shown; HIDDEN: dismissed by the user. */
	public enum Scope {
		NEW, VISIBLE, HIDDEN
	}

	private final MiKey digest;
	private final Scope scope;
	private final Text text;
	private final Time time;

	public McSystemMessage(final MiKey digest, final Scope scope, final Text text, final Time time) {
		this.digest = digest;
		this.scope = scope;
		this.text = text;
		this.time = time;
	}

	public MiKey getDigest() {
		return this.digest;
	}

	public Scope getScope() {
		return this.scope;
	}

	public Text getText() {
		return this.text;
	}

	public Time getTime() {
		return this.time;
	}

	@Override
	public String toString() {
		return "McSystemMessage [" + this.digest + ", " + this.scope + ", " + this.text.getTitle().asString() + "]";
	}

	public static final class Text implements Serializable {
		private static final long serialVersionUID = 1L;
		private final MiText title;
		private final MiText message;

		public Text(final MiText title, final MiText message) {
			this.title = title;
			this.message = message;
		}

		public MiText getTitle() {
			return this.title;
		}

		public MiText getMessage() {
			return this.message;
		}
	}

	/** Either a period (start to showTo) or a point in time (at); showTo is when the message stops being shown. */
	public static final class Time implements Serializable {
		private static final long serialVersionUID = 1L;
		private final LocalDateTime start;
		private final LocalDateTime at;
		private final LocalDateTime showTo;

		private Time(final LocalDateTime start, final LocalDateTime at, final LocalDateTime showTo) {
			this.start = start;
			this.at = at;
			this.showTo = showTo;
		}

		public static Time period(final LocalDateTime start, final LocalDateTime end) {
			return new Time(start, null, end);
		}

		public static Time at(final LocalDateTime at, final LocalDateTime showTo) {
			return new Time(null, at, showTo);
		}

		public MiOpt<LocalDateTime> getStart() {
			return McOpt.opt(this.start);
		}

		public MiOpt<LocalDateTime> getAt() {
			return McOpt.opt(this.at);
		}

		public LocalDateTime getShowTo() {
			return this.showTo;
		}
	}
}
