/*
 * Plain holder for one match: home and away team names and their ids kept as strings, an integer
 * match type and match id, and the match date kept as a string. Each setter stores its argument
 * unchanged and each getter returns it, with no checks or conversion, so a string field reads null
 * and an int field reads 0 until it is set.
 */
package zenlalia.hattrick.manager;

public class Matches {
    private String hometeam;
    private String awayteam;
    private String hometeamid;
    private String awayteamid;
    /**
     * An int field, unlike the string team ids, so it defaults to 0 rather than null.
     */
    private int matchtype;
    private int id;
    private String matchdate;

    public String getHometeam() {
        return this.hometeam;
    }

    public void setHometeam(String teamname) {
        this.hometeam = teamname;
    }

    public String getAwayteam() {
        return this.awayteam;
    }

    public void setAwayteam(String teamname) {
        this.awayteam = teamname;
    }

    public String getHometeamId() {
        return this.hometeamid;
    }

    public void setHometeamId(String id) {
        this.hometeamid = id;
    }

    public String getAwayteamId() {
        return awayteamid;
    }

    public void setAwayteamId(String id) {
        this.awayteamid = id;
    }

    public int getMatchtype() {
        return matchtype;
    }

    public void setMatchtype(int matchtype) {
        this.matchtype = matchtype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMatchdate() {
        return matchdate;
    }

    public void setMatchdate(String matchdate) {
        this.matchdate = matchdate;
    }
}
