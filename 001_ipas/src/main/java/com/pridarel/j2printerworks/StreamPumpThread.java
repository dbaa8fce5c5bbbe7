/*
 * When started, calls J2Printer14.printToStream with the given printer and stream on its own
 * thread, so the starting thread does not wait for it.
 */
package com.pridarel.j2printerworks;

import java.io.OutputStream;

class StreamPumpThread extends Thread {

    private final OutputStream stream;
    private final J2Printer14 printer;

    StreamPumpThread(J2Printer14 printer, OutputStream stream) {
        this.printer = printer;
        this.stream = stream;
    }

    @Override
    public void run() {

        J2Printer14.printToStream(printer, stream);
    }
}
