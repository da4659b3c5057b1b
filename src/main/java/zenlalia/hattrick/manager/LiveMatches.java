/*
 * Plain holder for one live match row: home and away team names and ids, match type, id, date, and
 * one event's minute and text. The getters and setters only store and return values, with no
 * checks, so unset strings stay null and unset ints stay 0.
 */
package zenlalia.hattrick.manager;

public class LiveMatches {	
	private String hometeam;
	private String awayteam;
	private String hometeamid;
	private String awayteamid;
	/**
	 * Match type is kept as an int here, while the ids of the two teams are kept as strings.
	 */
	private int matchtype;
	private int id;
	private String matchdate;
	private String minutes;
	private String eventtext;
	
	public String getHometeam() {
		return hometeam;
	}
	public void setHometeam(String value) {
		hometeam = value;
	}
	public String getAwayteam() {
		return awayteam;
	}
	public void setAwayteam(String name) {
		awayteam = name;
	}
	public String getHometeamId() {
		return hometeamid;
	}
	public void setHometeamId(String value) {
		hometeamid = value;
	}
	public String getAwayteamId() {
		return awayteamid;
	}
	public void setAwayteamId(String name) {
		awayteamid = name;
	}
	public int getMatchtype() {
		return matchtype;
	}
	public void setMatchtype(int value) {
		matchtype = value;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int value) {
		id = value;
	}
	
	public String getMatchdate() {
		return matchdate;
	}
	public void setMatchdate(String value) {
		matchdate = value;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String min) {
		minutes = min;
	}
	public String getEventtext() {
		return eventtext;
	}
	public void setEventtext(String event) {
		eventtext = event;
	}
}
