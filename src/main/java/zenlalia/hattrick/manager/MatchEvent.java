/*
 * Plain holder for one match event's minute and text, stored and returned unchanged.
 */
package zenlalia.hattrick.manager;

public class MatchEvent {	
	private String minutes;
	private String eventtext;
	
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String value) {
		minutes = value;
	}
		
	public String getEventtext() {
		return eventtext;
	}
	public void setEventtext(String name) {
		eventtext = name;
	}
}
