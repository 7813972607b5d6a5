/*
 * A VEHICLE element whose text is the vehicle name and which owns a single POSITION child, built
 * from parsed XML or from two strings.
 */
package ldl.conf;

import org.jdom2.Element;

public class VehicleClass extends Element{
	private Element mPosition;
	
	public VehicleClass(Element aVehicle) {
		super("VEHICLE");
		super.setText(aVehicle.getTextTrim());
		
		mPosition = new Element("POSITION");
		mPosition.setText("");
		
		// Only the first POSITION child is copied; without one the position stays empty.
		for(Element c : aVehicle.getChildren()){
			if(c.getName().equals("POSITION")){
				mPosition.setText(c.getText());
				break;
			}
		}
		addContent(mPosition);
	}
	
	public VehicleClass(String aName, String aPosition) {
		super("VEHICLE");
		super.setText(aName);
		mPosition = new Element("POSITION");
		mPosition.setText(aPosition);
		addContent(mPosition);
	}

	public String getPosition() {
		return mPosition.getText();
	}
	
	public void setPosition(String aPosition) {
		mPosition.setText(aPosition);
	}
}
