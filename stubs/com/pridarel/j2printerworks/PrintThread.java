/*
 * Stand-in for the missing PrintThread of the bundled printing library
 * (com.pridarel.j2printerworks), written from its callers.
 */
package com.pridarel.j2printerworks;

/** Prints a printer's document on a thread of its own. */
class PrintThread implements Runnable {

    private final J2Printer printer;
    private final J2Printer owner;
    private Thread thread;

    /**
     * @param printer the printer whose document is printed
     * @param owner the printer that started the thread
     */
    PrintThread(J2Printer printer, J2Printer owner) {
        this.printer = printer;
        this.owner = owner;
    }

    public void start() {
        thread = new Thread(this, "Print " + owner.getPrintJobName());
        thread.start();
    }

    /** Interrupts the thread; a print already handed to the system runs to its end. */
    public void stop() {
        if (thread != null) thread.interrupt();
    }

    public void run() {
        printer.printDocument();
    }
}
