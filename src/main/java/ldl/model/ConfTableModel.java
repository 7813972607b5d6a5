/*
 * Abstract Swing table model that keeps one WusRow per Wus in an in-memory list and tells table
 * listeners when rows are added, removed or moved. Subclasses supply the columns, the cell values
 * and canImport. Each mutator has a firing form, and several also have a WithoutFire form that
 * only changes the list, so a caller that batches edits with those must fire an event itself
 * afterwards.
 */
package ldl.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import ldl.conf.Wus;

public abstract class ConfTableModel extends AbstractTableModel {

    /**
     * This is the live list that getRows returns, and changes made directly through it notify no
     * listener.
     */
    protected final ArrayList<WusRow> mRowList = new ArrayList<>( 16 );

    /**
     * A null list yields an empty model.
     */
    public ConfTableModel( List<Wus> wus ) {
        if( null != wus ) {
            for( Wus w : wus )
                mRowList.add( new WusRow( w ) );
        }
    }

    public ArrayList<WusRow> getRows() {
        return mRowList;
    }

    @Override
    public int getRowCount() {
        return mRowList.size();
    }

    public WusRow getRow( int idx ) {
        return mRowList.get( idx );
    }

    public void clear() {
        mRowList.clear();
        fireTableDataChanged();
    }

    /**
     * Only characters 4 to 7 of each identifier are compared, so "AAAA1234" and "BBBB1234" count
     * as the same.
     */
    public boolean contains( String id ) {
        for( WusRow data : mRowList )
            if( data.getIdentifier().substring( 4, 8 ).equals( id.substring( 4, 8 ) ) )
                return true;
        return false;
    }

    public abstract boolean canImport( List<WusRow> rows );

    public void insertRow( WusRow rowData, int row ) {
        mRowList.add( row, rowData );
        fireTableRowsInserted( row, row );
    }

    public void insertRowWithoutFire( WusRow rowData, int row ) {
        mRowList.add( row, rowData );
    }
    public void insertRow( WusRow rowData ) {
        mRowList.add( rowData );
        // After the append, the new row is the last one, so its index is getRowCount()-1.
        fireTableRowsInserted( getRowCount()-1, getRowCount()-1 );
    }

    public void insertRowWithoutFire( WusRow rowData ) {
        mRowList.add( rowData );
    }

    /**
     * WusRow keeps Object equality, so only this exact instance is removed.
     */
    public void removeRow( WusRow rowData ) {
        mRowList.remove( rowData );
        fireTableDataChanged();
    }

    public void removeRow( int row ) {
            mRowList.remove( row );
            fireTableDataChanged();
    }
    public void removeRowWithoutFire( int row ) {
            mRowList.remove( row );
    }

    public void removeAll( java.util.List<WusRow> rows ) {
        mRowList.removeAll( rows );
        fireTableDataChanged();
    }

    /**
     * The target index applies to the list after removal, so moving [A] to 2 in [A,B,C,D] gives
     * [B,C,A,D].
     */
    public void moveRow( List<WusRow> rowData, int to ) {
        mRowList.removeAll( rowData );
        mRowList.addAll( to, rowData);
        fireTableDataChanged();
    }
}
