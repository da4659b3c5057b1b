package zenlalia.hattrick.manager;

/**
 * One row of a live match: minute, event text and the team ids that pick the bar colour.
 */
public class LiveMatchEvent {
	private String minutes;
	private String eventtext;
	private String subjectteamid;
	private String hometeamid;
	private String awayteamid;

	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String value) {
		minutes = value;
	}
	public String getEventtext() {
		return eventtext;
	}
	public void setEventtext(String value) {
		eventtext = value;
	}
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
