/*
 * Holds a RACING element whose WUS children are Wus copies loaded from an XML file or added later.
 * add(String...) finds a WUS by ID, fills its location only while it reads FF and updates or
 * appends the vehicle position; with no match it builds a new WUS with a placeholder name.
 */
package ldl.conf;

import java.io.File;
import java.util.ArrayList;

import ldl.util.Utils;
import ldl.util.XmlBuilder;

import org.jdom2.Element;

public class Configuration {
	private final Element mCfg = new Element("RACING");
	
	public Configuration(){
		this(null);
	}
	
	public Configuration(File file) {
		if(null != file){
			Element root = XmlBuilder.openXML(file);
			// Each WUS child is copied into a new Wus rather than moved out of the parsed
			// document.
			for(Element child : root.getChildren("WUS")){
				mCfg.addContent(new Wus(child));
			}
		}
	}
	
	public Element getConfiguration(){
		return mCfg;
	}
	
	public ArrayList<Wus> getWus(){
		ArrayList <Wus> lWus = new ArrayList <Wus> ();
		for(Element e : mCfg.getChildren("WUS")){
			// Plain WUS Elements are skipped.
			if(e instanceof Wus){
				lWus.add((Wus)e);
			}
		}
		
		return lWus;
	}
	
	public ProjectClass getWheelList(String aVehicle){
		ProjectClass lWheel = new ProjectClass();
		for(Wus w : getWus()){
			for(Element e : w.getChildren("VEHICLE")){
				if(e.getText().equals(aVehicle)){
					lWheel.addWheel(w, ((VehicleClass)e).getPosition());
					// Only the first matching vehicle per WUS is used.
					break;
				}
			}
		}
		
		return lWheel;
	}
	
	public void add(Wus aWus){
		mCfg.addContent(aWus);
	}

	public void add(String aId, String aLocation, String aVehicle, String aPosition) {
		for(Element w : mCfg.getChildren("WUS")){
			if(w.getChildText("ID").equals(aId)){
				for(Element v : w.getChildren("VEHICLE")){
					if(v.getText().equals(aVehicle)){
						setPosition(w, aLocation);
						((VehicleClass)v).setPosition(aPosition);
						return;
					}
				}
				setPosition(w, aLocation);
				addVehicle(w, aVehicle, aPosition);
				return;
			}
		}

		// Only the low two bits are kept: "07" becomes 3 before formatting.
		int l = Integer.parseInt(aLocation, 16) & 0x03;
		aLocation = Utils.intToHexString(l, 2);
		
		Wus w = new Wus(aId, aLocation);
		Element n = new Element("NAME");
		n.setText("xx-xx-xx");
		w.addContent(n);		
		addVehicle(w, aVehicle, aPosition);
		mCfg.addContent(w);
	}

	private void setPosition(Element w, String aLocation) {
		// Any location other than FF is left unchanged.
		if(w.getChildText("LOC").equals("FF")){
			int l = Integer.parseInt(aLocation, 16) & 0x03;
			aLocation = Utils.intToHexString(l, 2);
			w.getChild("LOC").setText(aLocation);
		}
	}

	private void addVehicle(Element w, String aVehicle, String aPos) {
		Element v = new VehicleClass(aVehicle, aPos);
		w.addContent(v);
	}

	public void remove(Wus aWus) {
		mCfg.removeContent(aWus);
	}
}
