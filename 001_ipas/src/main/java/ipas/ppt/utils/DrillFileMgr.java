/*
 * Lists imported simulator lessons and lets the user import a new drill or production file, or
 * delete a listed lesson. loadList fills the list from the lesson folder; start calls it, and
 * import and delete call it again after they change that folder. Import asks for a file through a
 * chooser and hands it to DrillImporter under a "+imported." directory name, reporting failure in
 * a dialog. Delete asks for confirmation and then removes the chosen directory. The Delete button
 * starts disabled and is switched by list selection changes.
 */
package ipas.ppt.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import jbc.beans.JbcBevelText;

import drasanor.toolkit.FileUtils;



public class DrillFileMgr extends JPanel 
{
  /**
   * Parent for the chooser and message dialogs; it stays null when the no-argument constructor is
   * used.
   */
  private Frame ownerFrame;
  
  /**
   * One list entry parsed from a lesson directory name. toString gives the text the JList shows,
   * and lessonDirName is kept to build the path for delete.
   */
  private class ListLine 
  {
    String lessonDirName = null;
    String account = null;
    String name = null;
    
    // Lesson directory names have the form "+account.name"
    public ListLine(String lessonDirName)
    {
      this.lessonDirName = lessonDirName;
      // Splits at the first dot: "+a.b.c" gives account "a" and name "b.c", shown as "b.c (a)". A
      // name with no dot makes indexOf return -1, and substring then throws.
      int pos = lessonDirName.indexOf(".");
      account = lessonDirName.substring(1, pos);
      name = lessonDirName.substring(pos + 1);
    }
    
    public String toString()
    {
      return (name + " (" +  account + ")");
    }
    
  }
  
  /**
   * Limits the chooser to the three drill file suffixes but still accepts directories, so the user
   * can browse into folders.
   */
  private class ImportFileFilter extends FileFilter
  {
    
    public boolean accept(File file)
    {
      if (FileUtils.hasSuffix(file.getName(), "3dj"))
        return (true);      
      if (FileUtils.hasSuffix(file.getName(), "3dz"))
        return (true);      
      if (FileUtils.hasSuffix(file.getName(), "prod"))
        return (true);      
      if (file.isDirectory())
        return (true);      
      return (false);
    }
    
    public String getDescription()
    {
      return ("3D Drill Files: .3dj .3dz .prod");
    }
    
  }
  
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel center = new JPanel();
  JPanel listPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JList list = new JList();
  JPanel btnPanel = new JPanel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JButton btnDelete = new JButton();
  JButton btnImport = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel top = new JPanel();
  JbcBevelText lblHeader = new JbcBevelText();
  Border border1 = BorderFactory.createEmptyBorder(5,5,5,5);
  JButton btnExport = new JButton();
  Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5,5,5,5));
  Border border3 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(178, 178, 178));
  JPanel jPanel1 = new JPanel();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  
  public DrillFileMgr()
  {
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public DrillFileMgr(Frame frame)
  {
    // Components are built first by this(); the frame is then kept for dialogs and Export is
    // hidden for this use.
    this();
    ownerFrame = frame;
    
    btnExport.setVisible(false);
  }
  
  private void initComponents() throws Exception 
  {
    
    this.setLayout(borderLayout1);
    center.setLayout(boxLayout21);
    listPanel.setLayout(borderLayout2);
    // Starts disabled because nothing is selected yet; onSelectionChanged enables it.
    btnDelete.setEnabled(false);
    btnDelete.setFont(new java.awt.Font("Dialog", 1, 12));
    btnDelete.setFocusPainted(false);
    btnDelete.setText("Delete Drill");
    btnDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        deleteDrill(e);
      }
    });
    btnImport.setFont(new java.awt.Font("Dialog", 1, 12));
    btnImport.setFocusPainted(false);
    btnImport.setText("Import a Drill");
    btnImport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        importDrill(e);
      }
    });
    btnPanel.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setAlignment(1);
    list.setBackground(Color.lightGray);
    list.setFont(new java.awt.Font("Dialog", 1, 12));
    list.setBorder(BorderFactory.createLoweredBevelBorder());
    list.setOpaque(true);
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e)
      {
        onSelectionChanged(e);
      }
    });
    lblHeader.setFont(new java.awt.Font("Dialog", 0, 22));
    lblHeader.setText("3D Java Drill File Manager");
    listPanel.setBackground(Color.white);
    listPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    listPanel.setOpaque(false);
    this.setBorder(border1);
    this.setOpaque(false);
    btnExport.setEnabled(false);
    btnExport.setFont(new java.awt.Font("Dialog", 1, 12));
    btnExport.setFocusPainted(false);
    btnExport.setText("Export");
    btnExport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        exportDrill(e);
      }
    });
    // Caps the list-and-buttons block at 550 pixels wide while leaving its height unlimited
    // (2147483647 is Integer.MAX_VALUE).
    center.setMaximumSize(new Dimension(550, 2147483647));
    center.setOpaque(false);
    top.setOpaque(false);
    btnPanel.setOpaque(false);
    jPanel1.setLayout(boxLayout22);
    boxLayout22.setAxis(BoxLayout.Y_AXIS);
    jPanel1.setOpaque(false);
    center.add(listPanel, null);
    listPanel.add(list, java.awt.BorderLayout.CENTER);
    center.add(btnPanel, null);
    btnPanel.add(btnImport, null);
    btnPanel.add(btnExport, null);
    btnPanel.add(btnDelete, null);
    top.add(lblHeader, null);
    jPanel1.add(center, null);
    
    this.add(jPanel1, java.awt.BorderLayout.CENTER);
    this.add(top, java.awt.BorderLayout.NORTH);
  }
  
  /**
   * Reads the lesson folder anew on each call and replaces the list contents, so the list reflects
   * imports and deletes done since the last load.
   */
  private void loadList()
  {
    String[] files = FileUtils.getFileList(Constants.SIMULATOR_LESSONS_PATH);
    
    Vector vList = new Vector();
    for (int i =0; i < files.length; i++)
    {
      String lessonDirName = files[i];
      // Only "+"-prefixed names become entries, matching the form ListLine expects; other files in
      // the folder are skipped.
      if (lessonDirName.startsWith("+"))
        vList.add(new ListLine(lessonDirName));
    }
    list.setListData(vList);
  }
  
  
  /**
   * Returns the absolute path of the picked file or directory, or null if the dialog is cancelled
   * or nothing is selected.
   */
  private String chooseImportFile()
  {
    JFileChooser importFileDialog = new JFileChooser();
    importFileDialog.setFileFilter(new ImportFileFilter());
    importFileDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    importFileDialog.setSelectedFile(new File(""));
    importFileDialog.setApproveButtonText("Import");
    importFileDialog.setDialogTitle("Select a 3D Drill or Production file to import.");
    if (importFileDialog.showOpenDialog(ownerFrame) != JFileChooser.APPROVE_OPTION)
      return (null);
    File file = importFileDialog.getSelectedFile();
    if (file == null)
      return (null);
    return (file.getAbsolutePath());
  }
  
  private void importDrill(ActionEvent e)
  {
    String fullImportFileName = chooseImportFile();
    if (fullImportFileName == null)
      return;

    DrillImporter importer = new DrillImporter();
    // The lesson directory is "+imported." plus the name extracted from the path, so the new entry
    // lists with account "imported". Importing a file with the same name again targets the same
    // directory.
    if (!importer.get(fullImportFileName, "+imported." + FileUtils.extractFileName(fullImportFileName)))
      JOptionPane.showMessageDialog(ownerFrame, "The file \n" + fullImportFileName + "\ncould not be imported.",
                                    "Import failed", JOptionPane.ERROR_MESSAGE);
    
    // Reloads whether or not the import succeeded.
    loadList();
  }
  
  private void exportDrill(ActionEvent e)
  {
    
  }
  
  private void deleteDrill(ActionEvent e)
  {
    // Relies on Delete being enabled only after a non-empty selection; with no selection the value
    // would be null and the next line would throw.
    ListLine selection = (ListLine) list.getSelectedValue();
    String deletePath = Constants.SIMULATOR_LESSONS_PATH + selection.lessonDirName;
    int rslt;

    // The directory name only decides the prompt wording: one ending in ".prod" is called a
    // production, any other a drill. Both branches delete the same way.
    if (FileUtils.hasSuffix(deletePath, ".prod"))
      rslt = JOptionPane.showConfirmDialog(ownerFrame, "Are you sure you want to delete the production \n" +
                                           selection.name + "?", "Okay to delete?",
                                           javax.swing.JOptionPane.YES_NO_OPTION,
                                           javax.swing.JOptionPane.QUESTION_MESSAGE);
    else
      rslt = JOptionPane.showConfirmDialog(ownerFrame, "Are you sure you want to delete the drill \n" +
                                           selection.name + "?", "Okay to delete?",
                                           javax.swing.JOptionPane.YES_NO_OPTION,
                                           javax.swing.JOptionPane.QUESTION_MESSAGE);
    if (rslt == JOptionPane.YES_OPTION)
    {
      // The directory and its contents are removed only on Yes, and the list is reloaded so the
      // deleted entry disappears.
      FileUtils.deleteDir(deletePath);
      loadList();
    }
  }
  
  private void onSelectionChanged(ListSelectionEvent e)
  {
    // Delete and Export share one enable rule: on while at least one row is selected.
    btnDelete.setEnabled(!list.isSelectionEmpty());
    btnExport.setEnabled(!list.isSelectionEmpty());
  }
  
  public void decorate(Decorator decorator)
  {
    // Only the header colour follows the decorator's scheme.
    lblHeader.setForeground(decorator.colorScheme);
  }
  
  /**
   * The list stays empty until this runs.
   */
  public void start()
  {
    this.loadList();
  }
  
  public void stop()
  {
    
  }
  
  
}
