/*
 * Holds a four-part version number whose parts are checked on construction. Each of major, minor,
 * build and revision must lie between 0 and 65535. They are checked in that order, and the first
 * out-of-range part throws an exception naming that part. For example, (1, 70000, 0, 0) fails with
 * "minor is invalid."
 */
package jp.co.telvezo.orsdp1.host;

public class Orsdp1Version {

	public final int major;

	public final int minor;

	public final int build;

	public final int revision;

	public Orsdp1Version(int major, int minor, int build, int revision) {

		if (!validateVersionComponent(major)) {
			throw new IllegalArgumentException("major is invalid.");
		}
		if (!validateVersionComponent(minor)) {
			throw new IllegalArgumentException("minor is invalid.");
		}
		if (!validateVersionComponent(build)) {
			throw new IllegalArgumentException("build is invalid.");
		}
		if (!validateVersionComponent(revision)) {
			throw new IllegalArgumentException("revision is invalid.");
		}

		this.major = major;
		this.minor = minor;
		this.build = build;
		this.revision = revision;
	}

	/**
	 * Accepts 0 through 0xFFFF (65535), the range of an unsigned 16-bit value; negative numbers
	 * and 65536 are rejected.
	 */
	private boolean validateVersionComponent(int value) {
		if (value < 0) {
			return false;
		}
		if (value > 0xFFFF) {
			return false;
		}

		return true;
	}
}
