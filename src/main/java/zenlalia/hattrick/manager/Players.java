/*
 * Mutable record for one player: name, tsi, id and age held as strings, and flag, card and aantal
 * held as ints. Every setter stores its value unchanged and every getter returns it, so int fields
 * read 0 and string fields read null until they are set.
 */
package zenlalia.hattrick.manager;

public class Players {
	private String naam;
	private String tsi;
	private int flag;
	private int card;
	private String id;
	private int aantal;
	private String age;
	
	public String getNaam(){
		return this.naam;
	}
	
	public void setNaam(String naam){
		this.naam = naam;
	}
	
	public String getTsi(){
		return this.tsi;
	}
	
	public void setTsi(String tsi){
		this.tsi = tsi;
	}
	
	public int getFlag(){
		return this.flag;
	}
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public int getCard(){
		return this.card;
	}
	
	public void setCard(int card){
		this.card = card;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
    	this.id = id;
	}

	public int getAantal() {
		return aantal;
	}

	public void setAantal(int aantal) {
		this.aantal = aantal;
	}

	public String getAge() {
		return this.age;
	}

	public void setAge(String age) {
		this.age = age;
	}
	
}
