/*
 * Adds only three string fields, with getters and setters, to MatchEvent. The ids are stored as
 * given, with no check that the subject id equals the home or away id.
 */
package zenlalia.hattrick.manager;

/**
 * One row of a live match: a match event with the team ids that pick the bar colour.
 */
public class LiveMatchEvent extends MatchEvent {
	private String subjectteamid;
	private String hometeamid;
	private String awayteamid;

	public String getSubjectTeamID() {
		return subjectteamid;
	}
	public void setSubjectTeamID(String value) {
		subjectteamid = value;
	}
	public String getHomeTeamID() {
		return hometeamid;
	}
	public void setHomeTeamID(String value) {
		hometeamid = value;
	}
	public String getAwayTeamID() {
		return awayteamid;
	}
	public void setAwayTeamID(String value) {
		awayteamid = value;
	}
}
