/*
 * Wraps one Wus configuration element for a table, reading and writing its NAME child, its
 * location and its VEHICLE children. It also tracks two pieces of state: how many vehicles are
 * assigned, and whether data arrived recently. setReception(true) restarts a 60 s Swing timer
 * whose listener sets reception back to false, so reception stays true only while calls keep
 * arriving within that window. Removing the last counted vehicle resets the location to "FF".
 */
package ldl.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import ldl.conf.VehicleClass;
import ldl.conf.Wus;
import ldl.util.Utils;

import org.jdom2.Element;

public class WusRow {

    private static final int TIMER_COM_LOST = 60000; // ms, 60s

    private static final ImageIcon ICON_OK = Utils.createIcon( "ok.png" );
    private static final ImageIcon ICON_NOK = Utils.createIcon( "nok.png" );

    private final Wus mWus;
    /**
     * The timer is created stopped, and the first setReception(true) starts it.
     */
    private final Timer mTimer = new Timer( TIMER_COM_LOST, new ComLostListener() );

    private boolean mIsReceived = false;
    /**
     * Counts setAssigned calls plus newly added vehicles, and isAssigned picks its icon from this
     * count.
     */
    private int mAssignCnt = 0;

    public WusRow( Wus wus )  {
        mWus = wus;
    }

    public Wus getWus() {
        return mWus;
    }

    //<editor-fold defaultstate="collapsed" desc="Getters & Setters">
    public String getIdentifier() {
        return mWus.getIdentifier();
    }

    public String getName() {
        return mWus.getChildText( "NAME" );
    }
    /**
     * Creates the NAME child on first use so that later getName calls find it.
     */
    public void setName( String name ) {
        Element child = mWus.getChild( "NAME" );
        if( null == child ) {
            child = new Element( "NAME" );
            mWus.addContent( child );
        }
        child.setText( name );
    }

    /**
     * The location is stored as hex text, so "FF" reads as 255.
     */
    public int getLocation() {
        return Integer.parseInt( mWus.getLocation(), 16 );
    }

    /**
     * Pads to two upper-case hex digits, so 5 becomes "05".
     */
    public void setLocation( int loc ) {
        mWus.setLocation( Utils.intToHexString( loc, 2 ) );
    }

    public ImageIcon isAssigned() {
        return (mAssignCnt>0) ? ICON_OK : ICON_NOK;
    }

    public void setAssigned() {
        mAssignCnt++;
    }

    public boolean getReception() {
        return mIsReceived;
    }

    public void setReception( boolean received ) {
        mIsReceived = received;
        // Each restart moves the timeout to a full 60 s after the latest reception.
        if( received )   mTimer.restart();
    }

    /**
     * Vehicles are matched by element text, and a duplicate name leaves both the element and the
     * counter unchanged.
     */
    public void addVehicle( String name, String position ) {
        for( Element v : mWus.getChildren( "VEHICLE" ) )
            if( v.getText().equals( name ) )
                return; // vehicle already exists
        VehicleClass v = new VehicleClass( name, position );
        mWus.addContent( v );
        mAssignCnt++;
    }

    public void removeVehicle( String name ) {
        Element e = null;
        for( Element v : mWus.getChildren( "VEHICLE" ) )
            if( v.getText().equals( name ) )
            { e = v; break; }
        if( null != e ) {
            mWus.removeContent( e );
            // The guard keeps the counter from going negative when a vehicle was present without
            // being counted.
            if( mAssignCnt > 0 ) {
                mAssignCnt--;
                if( 0 ==  mAssignCnt )  mWus.setLocation( "FF" );
            }
        }
    }

    /**
     * Runs on the Swing event thread when the timer fires.
     */
    private class ComLostListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            setReception( false );
        }
    }

    //</editor-fold>
}
