/*
 * A WUS element with ID and LOC children and an in-memory id state; accessors read and replace
 * those children's text.
 */
package ldl.conf;

import org.jdom2.Element;

public class Wus extends Element {
	/**
	 * Each ID_STATE value is a distinct bit.
	 */
	public static final int ID_STATE_OK         = 1;
	public static final int ID_STATE_NULL       = 2;
	public static final int ID_STATE_ZERO       = 4;
	public static final int ID_STATE_BAD_LENGTH = 8;
	public static final int ID_STATE_DOUBLED    = 16;
	public static final int ID_STATE_BROADCAST  = 32;

	/**
	 * Held only on the object, not written into the XML.
	 */
	private int mIdState = ID_STATE_OK;

	public Wus(String aId, String aLoc) {
		super("WUS");
		Element child = new Element("ID");
		child.setText(aId);
		addContent(child);
		child = new Element("LOC");
		child.setText(aLoc);
		addContent(child);
	}

	public Wus(String aLoc) {
		this("", aLoc);
	}
	
	public Wus(){
		this("", "");
	}
	
	/**
	 * Copies each child by name and text, turning VEHICLE children into VehicleClass; if the
	 * source lacks ID or LOC, the getters return null.
	 */
	public Wus(Element aWus){
		super("WUS");
		Element content;
		for(Element child : aWus.getChildren()){
			String childName = child.getName();
			if(childName.equals("VEHICLE")){
				content = new VehicleClass(child);
			}
			else{
				content = new Element(childName);
				content.setText(child.getText());
			}
			addContent(content);
		}
	}

	public String getLocation() {
		return getChildText("LOC");
	}
	
	public int getHexLocation() {
		// LOC is parsed as hex: "0A" gives 10.
		return Integer.parseInt(getLocation(), 16);
	}
	
	public Element setLocation(String aLoc) {
		return getChild("LOC").setText(aLoc);
	}

	public String getIdentifier() {
		return getChildText("ID");
	}
	
	public Element setIdentifier(String aId) {
		return getChild("ID").setText(aId);
	}

	public void setIdState(int aIdState) {
		mIdState = aIdState;
	}
	
	public int getIdState() {
		return mIdState;
	}
}
