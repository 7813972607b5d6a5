/*
 * Presents the Wus rows assigned to one wheel position of one vehicle as a four-column table of
 * name, identifier, reception flag and computed location. Inserting a row stamps it with the
 * table's position and adds a vehicle entry carrying its location, and removals drop that entry
 * again. fireTableDataChanged rewrites the vehicle positions so they follow row order. Incoming
 * sniff messages flag reception on the row whose identifier matches, and canImport guards drops of
 * rows from elsewhere.
 */
package ldl.model;

import java.util.List;

import ldl.com.layer.IComListener;
import ldl.com.msg.SniffMessage;
import ldl.conf.VehicleClass;
import ldl.conf.Wus;
import ldl.util.Utils;

import org.jdom2.Element;

public class WheelTableModel extends ConfTableModel implements IComListener<SniffMessage> {

    public static final int COLUMN_NAME         = 0;
    public static final int COLUMN_ID           = 1;
    public static final int COLUMN_RECEPTION    = 2;
    public static final int COLUMN_LOCATION     = 3;
    public static final int TABLE_COLUMN_COUNT  = 4;

    /**
     * Position stamped on inserted rows; canImport refuses rows holding any other position except
     * 255.
     */
    private final int mPosition;
    private final String mVehicle;

    public WheelTableModel( int position, String vehicle ) {
        this( position, vehicle, null );
    }

    public WheelTableModel( int position, String vehicle, List<Wus> wus ) {
        super( wus );
        mPosition = position;
        mVehicle = vehicle;
    }

    @Override
    public int getColumnCount() {
        return TABLE_COLUMN_COUNT;
    }

    @Override
    public String getColumnName( int column ) {
        switch( column ) {
            case COLUMN_NAME : return "Name";
            case COLUMN_ID : return "ID";
            case COLUMN_RECEPTION : return "Received";
            case COLUMN_LOCATION : return "Location";
        }
        return null;
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex ) {
        switch( columnIndex ) {
            case COLUMN_NAME : return mRowList.get( rowIndex ).getName();
            case COLUMN_ID : return mRowList.get( rowIndex ).getIdentifier();
            case COLUMN_RECEPTION : return mRowList.get( rowIndex ).getReception();
            case COLUMN_LOCATION :
                // Each row adds four, plus one, to the Wus hex location: 0x10 at row 2 gives 0x10
                // + 8 + 1 = 0x19.
                int loc_hex = mRowList.get( rowIndex ).getWus().getHexLocation() + rowIndex*4 +1;
                return "0x" + Utils.intToHexString( loc_hex, 2 );
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass( int columnIndex ) {
        switch( columnIndex ) {
            case COLUMN_RECEPTION : return Boolean.class;
            default : return String.class;
        }
    }

    public void addRow( WusRow rowData ) {
        super.insertRow( rowData );
        // Goes through the parent insert, so the row's location is left as is and only an existing
        // VEHICLE entry for this vehicle gets the new position, with the "0x" prefix stripped.
        String pos = ((String)getValueAt( super.getRowCount()-1, COLUMN_LOCATION )).substring( 2 );
        for( Element veh : rowData.getWus().getChildren( "VEHICLE" )) {
            if( veh.getText().equals( mVehicle )) {
                ((VehicleClass)veh).setPosition( pos );
                break;
            }
        }
    }

    /**
     * Places the row at position row-1, replacing the row found there,
     * or pads the table with it up to the given row count.
     * @param rowData
     * @param row
     */
    public void addRow( WusRow rowData, int row ) {
        // Inserting at row-1 and removing at row drops the former occupant, which the insert
        // shifted down; with two rows and row 5, rowData is appended three times, all unfired
        // until the one notification below.
        if( row < super.getRowCount() ) {
            super.insertRowWithoutFire( rowData, row-1 );
            super.removeRowWithoutFire( row );
        }
        while( row > super.getRowCount() )  super.insertRowWithoutFire( rowData );
        super.fireTableDataChanged();
    }

    @Override
    public void insertRow( WusRow rowData, int row ) {
        // Positional insertion is ignored
    }

    /**
     * add row : add row to the table (and set location on the wus)
     * @param rowData
     */
    @Override
    public void insertRow( WusRow rowData ) {
        super.insertRow( rowData );
        rowData.setLocation( mPosition );
        // Read from the last index, so the location belongs to the new row when the parent appends
        // it.
        String pos = ((String)getValueAt( super.getRowCount()-1, COLUMN_LOCATION )).substring( 2 );
        rowData.addVehicle( mVehicle, pos );
    }

    @Override
    public void removeRow( WusRow rowData ) {
        super.removeRow( rowData );
        rowData.removeVehicle( mVehicle );
    }

    @Override
    public void removeAll( List<WusRow> rows ) {
        super.removeAll( rows );
        for( WusRow r : rows ) {
            r.removeVehicle( mVehicle );
        }
    }

    /**
     * Rows stay in the table; only their vehicle entries go, and no listener is notified.
     */
    public void removeAll() {
        for( WusRow r : mRowList ) {
            r.removeVehicle( mVehicle );
        }
    }

    @Override
    public void fireMessage( SniffMessage msg ) {
        String id = msg.getIdentifier();
        WusRow row;
        for( int i=0; i<mRowList.size(); i++ ) {
            row = mRowList.get( i );
            // Compares characters 4 to 7 only; identifiers shorter than eight characters throw,
            // and only the first match is flagged.
            if( row.getIdentifier().substring( 4, 8 ).equals( id.substring( 4, 8 ) ) ) {
                row.setReception( true );
                fireTableCellUpdated( i, COLUMN_RECEPTION );
                break;
            }
        }
    }

    @Override
    public boolean canImport( List<WusRow> lRows ) {
        for( WusRow r : lRows ) {
            if( mRowList.contains( r ) )                                    return false;
            // An empty list passes; one row already present or placed elsewhere blocks the whole
            // import.
            if( (255 != r.getLocation()) && (mPosition != r.getLocation()) )return false;
        }
        return true;
    }

    @Override
    public void fireTableDataChanged() {
        super.fireTableDataChanged();
        for( WusRow wheelRow : mRowList ) {
            for( Element veh : wheelRow.getWus().getChildren( "VEHICLE" )) {
                if( veh.getText().equals( mVehicle )) {
                    ((VehicleClass)veh).setPosition(((String)getValueAt( mRowList.indexOf( wheelRow ), COLUMN_LOCATION )).substring( 2 ));
                    break;
                }
            }
        }
    }
}
