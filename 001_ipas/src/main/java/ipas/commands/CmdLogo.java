/*
 * Announces itself through dispatchLogoChanged and moves straight on. Receivers read getActionType
 * and, when the value starts with GLOSSARY, the glossary file from the File parameter and the
 * shared glossary folder.
 */
package ipas.commands;

import java.io.File;

public class CmdLogo extends CmdBase
{
   public static String ID = "LOGO";
   public static int GLOSSARY_ACTION = 1;
   public static int ABOUT_ACTION = 0;

   private int actionType = ABOUT_ACTION;
   private String glossaryPath;
   private String glossaryFile;

   public CmdLogo(CmdParameters params)
   {
      super(params, ID);

      if(params.getValue().toUpperCase().startsWith("GLOSSARY"))
	 actionType = GLOSSARY_ACTION;

      if(actionType == GLOSSARY_ACTION)
      {
	 // Null when the script gives no File parameter; for the about action both glossary fields
	 // stay null.
	 glossaryFile = params.getParamStr("File", null);

         String scriptPath = getPerformance().getScriptFilePath();
         scriptPath = new File(scriptPath).getParent();

         glossaryPath = getSharedFilesPathTo("glossary/");
      }
   }

   public void start()
   {
      super.start();
      getPerformance().dispatchLogoChanged(this);
      next();
   }

   public int getActionType()
   {
      return actionType;
   }

   public String getGlossaryFile()
   {
      return(glossaryFile);
   }

   public String getGlossaryPath()
   {
      return(glossaryPath);
   }

   public boolean isGlossaryPathValid()
   {
      File f = new File(getGlossaryPath());
      // False when the path does not exist or is an ordinary file.
      return f.isDirectory();
   }
}
