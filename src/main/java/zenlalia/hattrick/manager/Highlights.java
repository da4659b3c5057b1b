/*
 * A plain holder for one goal row: HighlightsView fills it from the Highlights table and hands it
 * to its adapter, and scores holds text such as "2 - 1".
 */
package zenlalia.hattrick.manager;

/**
 * One goal of a match: the score after it, the scorer and the minute.
 */
public class Highlights {
	private String scores;
	private String playername;
	private String minutes;

	public String getScores() {
		return scores;
	}
	public void setScores(String value) {
		scores = value;
	}
	public String getPlayername() {
		return playername;
	}
	public void setPlayername(String value) {
		playername = value;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String value) {
		minutes = value;
	}
}
