package ipas.articles;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcGridTable;

/* A class that gives glossary definitions the behavior needed to appear in
   a table. */

public class GlossaryTableModel extends AbstractTableModel {

    /**
     * Image icons are loaded when the item is built, using the model's glossaryPath as it is at
     * that moment.
     */
    public class GlossaryItem{
        String keyword;
        String definition;
        String pages;
        ImageIcon image = null;
        ImageIcon figure = null;
        String figureName = "";

        public GlossaryItem(String _keyword,
                            String _definition,
                            String _pages,
                            String imageName,
                            String figureName){
            keyword = _keyword;
            definition = _definition;
            pages = _pages;

            if (imageName.length() > 0)
				image = new ImageIcon(glossaryPath+imageName);
            if (figureName.length() > 0) {
				figure = new ImageIcon(glossaryPath+figureName);

				//  strip off the extension

				this.figureName = figureName.substring(0,figureName.length()-4);
            }
        }
    }//end of inner class GlossaryItem

    // A class that compares definitions by keyword
    public class GlossaryComparator implements Comparator{
        /**
         * Plain String order, so it is case-sensitive: uppercase keywords sort before lowercase
         * ones.
         */
        public int compare(Object o1, Object o2){
            String s1 = ((GlossaryItem)o1).keyword;
            String s2 = ((GlossaryItem)o2).keyword;
            return(s1.compareTo(s2)
                   );
        }
    }//end of inner class GlossaryComparator

    /**
     * These column indexes must stay within 0 to columnCount-1, because getValueAt and
     * getCellWidth select the column by comparing against them.
     */
    public int wordColumn = 0;
    public int imageColumn = 1;
    public int pageColumn = 2;

    private int columnCount = 3;
    private Vector items = new Vector();
    private GlossaryComparator comparator = new GlossaryComparator();
    private String glossaryPath = "";

    public void setupColumns( JTable table ){
        for ( int i=0; i < getColumnCount(); i++ )
            table.getColumnModel().getColumn(i).setPreferredWidth(getCellWidth(i));
        // The image column's value is only an empty JLabel. This renderer draws the row's image
        // icon instead.
        table.getColumnModel().getColumn(imageColumn).setCellRenderer( new ImageCellRenderer() );
    }

    // glossaryPath must always be be set up before a table entry containing
    // an image is loaded
    public void setupGlossaryPath(String path) {
		glossaryPath = path;
    }

    // return blank column names
    public String getColumnName( int col ){
        return "";
    }

    // return the number of rows
    public int getRowCount(){
        return items.size();
    }

    // return the number of columns
    public int getColumnCount(){
        return columnCount;
    }

    // get the table entry at the given position
    public Object getValueAt(int row,int col){
        GlossaryItem item = (GlossaryItem)items.elementAt(row);
        if ( col == wordColumn)
            return item.keyword;
        else if ( col == pageColumn )
            return item.pages;
        else
            return (new JLabel());
    }

    //Creates a cell renderer for an image of the glossary item
     class ImageCellRenderer extends JLabel implements TableCellRenderer {
        public ImageCellRenderer(){
            super();
            setHorizontalAlignment( SwingConstants.CENTER );
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
            // Odd rows use the table's alternate color when it is a JbcGridTable, and otherwise
            // the normal background.
            Color alternateBackgroundColor = table.getBackground();

            if ( table instanceof JbcGridTable )
                alternateBackgroundColor = ((JbcGridTable) table).getAlternateBackgroundColor();

            if ( isSelected )
                setBackground(table.getSelectionBackground());
            else {
                // (row | 1) == row holds only when the lowest bit is set, which means on odd rows.
                if ( !isSelected && (row | 1) == row)
                    setBackground(alternateBackgroundColor);
                else
                    setBackground(table.getBackground());
            }

            // The item is looked up by row, so the view must not be sorted or filtered separately
            // from the model.
            GlossaryItem item = (GlossaryItem)items.elementAt(row);
            setIcon( item.image );
            return this;
        }//end of getTableCellRendererComponent
    } //end of inner class ImageCellRenderer

    // Determines the width (in pixels) of each column's cell
    public int getCellWidth(int columnIndex){
        if ( columnIndex == wordColumn)
            return 120;
        if ( columnIndex == pageColumn )
            return 120;
        if ( columnIndex == imageColumn )
            return 80;
        return 0;
    }

    public boolean isCellEditable( int rowIndex, int columnIndex ){
        return false;
    }

    // Adds a new row to the glossary. Glossary terms are not added in sorted order.
    public void addRow(String keyword,
                       String define,
                       String pages,
                       String imageName,
                       String figureName) {
        items.add( new GlossaryItem(keyword,define,pages,imageName,figureName) );
    } //  public void addRow(...

    // Sorts glossary so words added later than others fall into alphabetical order
    public void sortGlossary() { Collections.sort( items, comparator ); }

    //  Finds a word in the glossary starting with the string the user types
    public int findStartingWith(String searchStr){
        String item;

        // Both sides are upper-cased, so the search ignores case. The search is linear, and -1
        // means no keyword has this prefix.
        searchStr = searchStr.toUpperCase();
        for (int i=0;i<items.size();i++) {
            item = ((GlossaryItem)items.elementAt(i)).keyword.toUpperCase();
            if (item.startsWith(searchStr))
				return i;
        } //  for (int i=0;...
        return -1;
    }

    /**
     * An index of -1, meaning no selection, returns empty text instead of throwing.
     */
    public String getDefinition(int index) {
        if (index == -1)
            return "";

        GlossaryItem item = (GlossaryItem)items.elementAt(index);
        // The keyword goes on the first line and the definition is indented on the next.
        return item.keyword + "\n     " + item.definition;
    }

    public ImageIcon getFigure(int index) {
        if (index == -1)
            return null;
        return ((GlossaryItem)items.elementAt(index)).figure;
    }

    public String getFigureName(int index) {
        if (index == -1)
            return "";
        return ((GlossaryItem)items.elementAt(index)).figureName;
    }

}  // class GlossaryTableModel
