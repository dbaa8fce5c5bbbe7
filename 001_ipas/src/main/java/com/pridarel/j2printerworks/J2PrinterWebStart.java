/*
 * Printer variant that sends output through the JNLP PrintService instead of a PrinterJob. The
 * service is looked up through ServiceManager once and kept in a static field shared by all
 * instances. The constructor copies the service's default page size and orientation into the
 * printer. printDocument prints synchronously under the printer state's lock, while
 * startPrintThread runs printing on a PrintThread that cancelPrinting can stop. The job, name,
 * copies and dialog settings are fixed, because this path takes no PrinterJob.
 */
package com.pridarel.j2printerworks;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;

import javax.jnlp.PrintService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class J2PrinterWebStart extends J2Printer {
   /**
    * Static and shared by all instances: the first successful lookup is reused, and a failed one
    * leaves it null so the next call tries again.
    */
   private static PrintService printService = null;
   private PrintThread printThread = null;
   
   private static String[] strings = {decode(prepare("")),
         decode(prepare(""))};

   public J2PrinterWebStart() {
      // Delegates with an empty name, so both constructors share the same service setup.
      this("");
   }

   public J2PrinterWebStart(String name) {
      super(name, true);
      printService = findPrintService();
      if (printService != null) {
         PageFormat defaultPage = printService.getDefaultPage();
         this.setPaperSize(defaultPage.getWidth(), defaultPage.getHeight());
         // The orientation goes both into printerState and through setOrientation, keeping the two
         // copies equal, and the PrinterJob is then cleared because printing goes through the
         // service.
         this.printerState.setOrientation(defaultPage.getOrientation());
         this.setOrientation(defaultPage.getOrientation());
         this.printerState.setPrinterJob((PrinterJob)null);
      }
   }

   private PrintService findPrintService() {
      if (printService != null) {
         return printService;
      } else {
         try {
            // An unavailable service is reported through reportException and yields null rather
            // than an exception for callers.
            printService = (PrintService)ServiceManager.lookup(strings[1]);
         } catch (UnavailableServiceException e) {
            printService = null;
            this.reportException(e);
         }

         return printService;
      }
   }

   PageFormat choosePageFormat(J2Pageable pageable) {
      // The dialog starts from the pageable's format when one is given, otherwise from the
      // printer's own page setup, and the result is stored back in that same place.
      PageFormat format = this.findPrintService().showPageFormatDialog(pageable == null ? this.printerState.pageSetup.getPageFormat() : pageable.getPageFormat());
      if (pageable == null) {
         this.printerState.pageSetup.setPageFormat(format);
         if (J2Pageable.controlFlag == 0) {
            return format;
         }
      }

      pageable.setPageFormat(format);
      return format;
   }

   void printDocument() {
      Point location = this.getLocation();

      try {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         // Moves the component to the bottom-right screen pixel while printing. Toolkit failures,
         // such as having no screen, are ignored so that printing still goes ahead.
         this.setLocation(screenSize.width - 1, screenSize.height - 1);
      } catch (Exception e) {
      }

      PrintService service = this.findPrintService();
      Pageable pageable = this.getPageable();
      Pageable wrapped = new PageableWrapper(this, pageable);
      // Skips the service call entirely when the wrapped document has no pages, then restores
      // location and printing state either way.
      if (wrapped.getNumberOfPages() != 0) {
         // Holding printLock makes this print wait for any other holder of the same lock.
         synchronized(this.printerState.printLock) {
            service.print(wrapped);
         }
      }

      this.setLocation(location);
      this.repaint();
      this.setPrinting(false);
      this.setCurrentPage(0);
   }

   public void cancelPrinting() {
      if (this.printThread != null) {
         this.printThread.stop();
         // Clearing the reference makes a second cancel, or a cancel with no print started, do
         // nothing.
         this.printThread = null;
      }

   }

   void startPrintThread() {
      Point location = this.getLocation();

      try {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         this.setLocation(screenSize.width - 1, screenSize.height - 1);
      } catch (Exception e) {
      }

      try {
         this.printThread = new PrintThread(this, this);
         // Location is restored right after the thread starts, not when printing ends. A failure
         // to start is logged to standard error with its stack trace and not rethrown.
         this.printThread.start();
      } catch (Exception e) {
         System.err.println(strings[0] + e);
         e.printStackTrace();
      }

      this.setLocation(location);
      this.repaint();
   }

   /**
    * These settings have no effect here: the getters always report no job, no job name, one copy
    * and dialog in use.
    */
   public void setPrinterJob(PrinterJob job) {
   }

   public synchronized PrinterJob getPrinterJob() {
      return null;
   }

   public void setPrintJobName(String jobName) {
   }

   public synchronized String getPrintJobName() {
      return null;
   }

   public void setNumberOfCopies(int copies) {
   }

   public synchronized int getNumberOfCopies() {
      return 1;
   }

   public void setPrintDialogUsed(boolean used) {
   }

   public synchronized boolean isPrintDialogUsed() {
      return true;
   }

   /**
    * Package-level static access to the instance's lookup, so callers outside the instance go
    * through the same cached service.
    */
   static PrintService getPrintService(J2PrinterWebStart printer) {
      return printer.findPrintService();
   }

   static PrintThread setPrintThread(J2PrinterWebStart printer, PrintThread thread) {
      // Assigns the thread field and returns the assigned value, which lets cancelPrinting find a
      // thread set from outside the instance.
      return printer.printThread = thread;
   }

   // Decodes an entry of the masked string table.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         // Each position modulo 5 selects one of five XOR keys, and repeating the pass undoes it.
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 84);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 96);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 25);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 20);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 59);
         }
      }

      return (new String(chars)).intern();
   }

   /**
    * Input under two characters has its first character XORed with the position-4 key before
    * decode runs.
    */
   private static char[] prepare(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 59);
      }

      return chars;
   }
}
