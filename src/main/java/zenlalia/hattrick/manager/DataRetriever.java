/*
 * Reads the user's OAuth token from the app's preferences, signs a GET for one CHPP XML file,
 * parses it with JDOM and writes rows into a screen's table. Each set method fetches first and
 * only then empties the table and inserts, so a failed request or parse throws before the old rows
 * are touched. Values are read with text(), which turns any missing element into an empty string.
 * They are bound by position, so each call must list them in the table's column order. The two
 * match methods replace only the rows of one match.
 */
package zenlalia.hattrick.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Fetches one CHPP file for a screen and stores it in that screen's table, in the column order of
 * the screen's CREATE TABLE.
 */
public class DataRetriever {
	private static String consumerKey = "YOUR_CONSUMER_KEY";
	private static String consumerSecret = "YOUR_CONSUMER_SECRET";
	/**
	 * One consumer per retriever; fetch sets the token on it before every request.
	 */
	private OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);

	private Context context;

	public DataRetriever(Context c) {
		context = c;
	}

	/** Signed request for one CHPP file; a refused request throws an IOException. */
	private Element fetch(String file) throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		// The same preferences file holds the user's token; a missing key gives the literal
		// "none", which is then sent as the token.
		SharedPreferences prefs = context.getSharedPreferences("your_app_prefs", Context.MODE_PRIVATE);
		URL url = new URL("http://chpp.hattrick.org/chppxml.ashx?file=" + file);
		HttpURLConnection request = (HttpURLConnection) url.openConnection();
		request.setRequestMethod("GET");
		consumer.setTokenWithSecret(prefs.getString("user_key", "none"), prefs.getString("user_secret", "none"));
		// Signing adds the OAuth header to the connection, so it must come after the method is set
		// and before connect().
		consumer.sign(request);
		request.connect();
		Document doc = new SAXBuilder().build(request.getInputStream());
		return doc.getRootElement();
	}

	private DBHandler open() {
		// No CREATE statement: the retriever writes only to tables the screens have already
		// created, so createTable is not called on this handler.
		DBHandler db = new DBHandler(context, null);
		db.openDatabase();
		return db;
	}

	/** The screen's table, emptied for the fetched rows. */
	private DBHandler table(String name) {
		DBHandler db = open();
		db.delete(name);
		return db;
	}

	private void insert(DBHandler db, String table, String... values) {
		// There is no column list, so values fill the columns by position, one placeholder per
		// value; three values give VALUES (?,?,?). The String array is bound as the Object[] that
		// onInsert takes.
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
		for (int i = 1; i < values.length; i++) {
			sql.append(",?");
		}
		db.onInsert(sql + ")", values);
	}

	/** Text of a child element, or "" when it is absent. */
	private static String text(Element e, String name) {
		// getChildTextTrim gives null when the child is absent, and a null parent is caught first,
		// so calls like text(arena.getChild("Team"), ...) need no checks.
		String t = e == null ? null : e.getChildTextTrim(name);
		return t == null ? "" : t;
	}

	public void setArenaData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		// The fetch runs before table() empties the table, so a failed request leaves the stored
		// arena row as it was.
		Element arena = fetch("arenadetails&version=1.5").getChild("Arena");
		Element team = arena.getChild("Team"), league = arena.getChild("League"), region = arena.getChild("Region");
		Element cap = arena.getChild("CurrentCapacity");
		insert(table("ViewArena"), "ViewArena", text(arena, "ArenaID"), text(arena, "ArenaName"), text(team, "TeamID"), text(team, "TeamName"),
				text(league, "LeagueID"), text(league, "LeagueName"), text(region, "RegionID"), text(region, "RegionName"),
				text(cap, "RebuiltDate"), text(cap, "Terraces"), text(cap, "Basic"), text(cap, "Roof"), text(cap, "VIP"), text(cap, "Total"));
	}

	public void setEmployeesData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		// The specialist counts sit under Team/Specialists; a missing Specialists element gives
		// five empty strings.
		Element s = fetch("club&version=1.3").getChild("Team").getChild("Specialists");
		insert(table("ViewEmployees"), "ViewEmployees", text(s, "AssistantTrainers"), text(s, "Psychologists"), text(s, "PressSpokesmen"),
				text(s, "Physiotherapists"), text(s, "Doctors"));
	}

	public void setFansData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element team = fetch("fans&version=1.1").getChild("Team");
		Element club = team.getChild("FanClub");
		// The table is emptied once, before both lists, so played and upcoming matches together
		// fill it.
		DBHandler db = table("ViewFans");
		for (String list : new String[] {"PlayedMatches", "UpcomingMatches"}) {
			Element matches = team.getChild(list);
			if (matches == null) {
				continue;
			}
			for (Object o : matches.getChildren("Match")) {
				Element m = (Element) o;
				// Each match row repeats the fan club's members, mood and season expectation; the
				// team names come from the match's HomeTeam and AwayTeam children.
				insert(db, "ViewFans", text(club, "Members"), text(club, "FanMood"), text(club, "FanSeasonExpectation"),
						text(m.getChild("HomeTeam"), "HomeTeamName"), text(m.getChild("AwayTeam"), "AwayTeamName"), text(m, "MatchDate"),
						text(m, "FanMatchExpectation"), text(m, "FanMoodAfterMatch"), text(m, "HomeGoals"), text(m, "AwayGoals"));
			}
		}
	}

	public void setTrainingData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element root = fetch("training&version=1.5");
		Element t = root.getChild("Team"), trainer = t.getChild("Trainer");
		// Eighteen values: the trainer's name, the team's morale, confidence and training
		// settings, ten Experience elements, the file's FetchedDate, and the TrainerID last.
		insert(table("ViewTraining"), "ViewTraining", text(trainer, "TrainerName"), text(t, "Morale"), text(t, "SelfConfidence"),
				text(t, "TrainingType"), text(t, "StaminaTrainingPart"), text(t, "TrainingLevel"),
				text(t, "Experience550"), text(t, "Experience541"), text(t, "Experience532"), text(t, "Experience523"), text(t, "Experience451"),
				text(t, "Experience442"), text(t, "Experience433"), text(t, "Experience352"), text(t, "Experience343"), text(t, "Experience253"),
				text(root, "FetchedDate"), text(trainer, "TrainerID"));
	}

	public void setPlayersData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element root = fetch("players&version=2.1");
		String[] columns = {"Age", "AgeDays", "TSI", "PlayerForm", "Statement", "Experience", "Leadership", "Salary", "IsAbroad",
				"Agreeability", "Aggressiveness", "Honesty", "LeagueGoals", "CupGoals", "FriendliesGoals", "CareerGoals", "CareerHattricks",
				"Specialty", "TransferListed", "NationalTeamID", "CountryID", "Caps", "CapsU20", "Cards", "InjuryLevel", "StaminaSkill",
				"KeeperSkill", "PlaymakerSkill", "ScorerSkill", "PassingSkill", "WingerSkill", "DefenderSkill", "SetPiecesSkill", "Owner"};
		DBHandler db = table("ViewPlayers");
		for (Object o : root.getChild("Team").getChild("PlayerList").getChildren("Player")) {
			Element p = (Element) o;
			// Forty columns: 0 is the id, 1 the number, 2 "First Last", 3 FetchedDate, 4 to 37 the
			// names above in order, 38 the trainer skill and 39 the category. So Cards, the 24th
			// name, lands in column 27, the index ViewPlayers reads for the card.
			String[] row = new String[40];
			row[0] = text(p, "PlayerID");
			row[1] = text(p, "PlayerNumber");
			row[2] = text(p, "FirstName") + " " + text(p, "LastName");
			row[3] = text(root, "FetchedDate");
			for (int i = 0; i < columns.length; i++) {
				row[4 + i] = text(p, columns[i]);
			}
			// "geen" (none) marks a player without trainer data
			Element trainer = p.getChild("TrainerData");
			row[38] = trainer == null ? "geen" : text(trainer, "TrainerSkill");
			row[39] = text(p, "PlayerCategoryId");
			insert(db, "ViewPlayers", row);
		}
	}

	public void setEconomyData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element team = fetch("economy&version=1.3").getChild("Team");
		// Cash, income sum and costs sum make one row, which ViewEconomy takes as the sign that
		// the fetch is done.
		insert(table("ViewEconomy"), "ViewEconomy", text(team, "Cash"), text(team, "IncomeSum"), text(team, "CostsSum"));
	}

	public void setMatchesData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element list = fetch("matches&version=2.6").getChild("Team").getChild("MatchList");
		DBHandler db = table("ViewMatches");
		for (Object o : list.getChildren("Match")) {
			Element m = (Element) o;
			Element home = m.getChild("HomeTeam"), away = m.getChild("AwayTeam");
			insert(db, "ViewMatches", text(m, "MatchID"), text(home, "HomeTeamID"), text(home, "HomeTeamName"), text(away, "AwayTeamID"),
					text(away, "AwayTeamName"), text(m, "MatchDate"), text(m, "MatchType"), text(m, "HomeGoals"), text(m, "AwayGoals"), text(m, "Status"));
		}
	}

	private Element matchDetails(String matchid, String table, DBHandler db) throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element match = fetch("matchdetails&version=2.3&matchEvents=true&matchID=" + matchid).getChild("Match");
		// Runs only after the fetch succeeded. It clears this match's rows in the given table so
		// that a new fetch replaces them instead of adding duplicates; other matches' rows stay.
		db.onInsert("DELETE FROM " + table + " WHERE MatchID = ?", new Object[] {matchid});
		return match;
	}

	public void setMatchEventsData(String matchid) throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		DBHandler db = open();
		Element events = matchDetails(matchid, "MatchEvents", db).getChild("EventList");
		for (Object o : events.getChildren("Event")) {
			Element e = (Element) o;
			// One row per event, in the MatchEvents column order: match id, minute, text.
			insert(db, "MatchEvents", matchid, text(e, "Minute"), text(e, "EventText"));
		}
	}

	public void setHighlightsData(String matchid) throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		DBHandler db = open();
		Element scorers = matchDetails(matchid, "Highlights", db).getChild("Scorers");
		// With no Scorers element the list is empty and no row is stored.
		List goals = scorers == null ? java.util.Collections.EMPTY_LIST : scorers.getChildren("Goal");
		for (Object o : goals) {
			Element g = (Element) o;
			// The score column joins the two tallies, so 2 and 1 give "2 - 1".
			insert(db, "Highlights", matchid, text(g, "ScorerHomeGoals") + " - " + text(g, "ScorerAwayGoals"), text(g, "ScorerPlayerName"),
					text(g, "ScorerMinute"));
		}
	}

	public void setTrainingEventsData() throws IOException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, JDOMException {
		Element events = fetch("trainingevents&version=1.2").getChild("TrainingEvents");
		DBHandler db = table("ViewTrainingEvents");
		for (Object o : events.getChildren("TrainingEvent")) {
			Element e = (Element) o;
			// Columns are name, date, skill id, old level and new level, the order in which
			// ViewTrainingEvents reads them by index.
			insert(db, "ViewTrainingEvents", text(e, "PlayerName"), text(e, "EventDate"), text(e, "SkillID"), text(e, "OldLevel"), text(e, "NewLevel"));
		}
	}
}
