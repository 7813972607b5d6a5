/*
 * Keeps two parallel lists where index i holds a Wus and its position; the getters hand out the
 * lists themselves.
 */
package ldl.conf;

import java.util.ArrayList;

public class ProjectClass {
	private ArrayList<Wus> lwus = new ArrayList<Wus>();
	private ArrayList<String> lposition = new ArrayList<String>();
	
	public void addWheel(Wus aWus, String aPosition){
		lwus.add(aWus);
		lposition.add(aPosition);
	}
	
	public ArrayList<Wus> getWusList(){
		return lwus;
	}
	
	public ArrayList<String> getPositionList(){
		return lposition;
	}
}
