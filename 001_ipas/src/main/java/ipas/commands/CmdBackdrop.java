package ipas.commands;

import ipas.Constants;

import drasanor.toolkit.FileUtils;

/**
 * Decorates stage with a backdrop (wallpaper) in the background.
 */
public class CmdBackdrop extends CmdBase {
	public static String ID = "BACKDROP";
	
	private String backdropPath = null;
	private boolean sizeToFit = false;
	
	public CmdBackdrop(CmdParameters p) {
		super(p, ID);
		String fileName = p.getValue();
		// Resolution order is the script folder, then shared images, then built-in images; the
		// first file that exists wins.
		this.sizeToFit = p.hasParam("SizeToFit");
		
		// Figure out what kinda backdrop to show first.
		// 1. Init first option: local path of performance relative to script.
		String scriptFilePath = FileUtils.extractPath(p.getPerformance().getScriptFilePath());
		String path1 = scriptFilePath + fileName;
		
		// 2. Second option: shared files images directory.
		String path2 = this.getSharedFilesPathTo("images/" + fileName);
		
		// 3. Third option: built-in images directory.
		String path3 = Constants.IMAGES_PATH + fileName;
		
		// Determine which option to use.
		if (p.hasParam("CLEAR"))
			this.backdropPath = null;
		else if (FileUtils.isValid(path1))
			this.backdropPath = path1;
		else if (FileUtils.isValid(path2))
			this.backdropPath = path2;
		else if (FileUtils.isValid(path3))
			this.backdropPath = path3;
	}
	
	/* (non-Javadoc)
	 * @see ipas.commands.CmdBase#start()
	 */
	public void start() {
		// The backdrop is set right away and the script continues at once; the command does not
		// wait.
		super.start();
		// Display the backdrop
		getStage().getBackdropPanel().setBackdrop(this.backdropPath, this.sizeToFit);
		// All done.
		this.next();
	}
	
	public void stop() {
		super.stop();
		// Clear backdrop
		getStage().getBackdropPanel().setBackdrop(null);
	}
}
