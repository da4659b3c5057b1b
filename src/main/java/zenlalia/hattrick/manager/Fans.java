/*
 * A plain holder for one row of the Fans list, with getters and setters only; each field is a
 * ready-made string set by the code that builds the row.
 */
package zenlalia.hattrick.manager;

/**
 * One row of the Fans screen: the match's teams and the two mood lines.
 */
public class Fans {
	private String teams;
	private String moodbefore;
	private String moodafter;

	public String getTeams() {
		return teams;
	}
	public void setTeams(String value) {
		teams = value;
	}
	public String getMoodbefore() {
		return moodbefore;
	}
	public void setMoodbefore(String value) {
		moodbefore = value;
	}
	public String getMoodafter() {
		return moodafter;
	}
	public void setMoodafter(String value) {
		moodafter = value;
	}
}
