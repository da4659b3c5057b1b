/*
 * Record of one training event: a skill id, a name and an event date as strings, old and new skill
 * levels as ints, and separate string fields old and new_. getNew and getOld read the string pair
 * while getNewskill and getOldskill read the int pair, so the two pairs are set independently and
 * nothing keeps them in step.
 */
package zenlalia.hattrick.manager;

public class TrainingEvents {
	private String skillid;
	private String name;
	private int newskill;
	private int oldskill;
	private String eventdate;
	private String new_;
	private String old;
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
    	this.name = name;
	}
	public int getNewskill() {
		return this.newskill;
	}
	public void setNewskill(int newskill) {
        this.newskill = newskill;
	}
	public int getOldskill() {
		return this.oldskill;
	}
	public void setOldskill(int oldskill) {
		this.oldskill = oldskill;
	}
	public String getEventdate() {
		return this.eventdate;
	}
	public void setEventdate(String eventdate) {
		this.eventdate = eventdate;
	}
	public String getSkillid() {
		return this.skillid;
	}
	public void setSkillid(String skillid) {
    	this.skillid = skillid;
	}
	public String getNew() {
		return this.new_;
	}
	public void setNew(String new_) {
        this.new_ = new_;
	}
	public String getOld() {
		return this.old;
	}
	public void setOld(String old) {
		this.old = old;
	}
	
}
