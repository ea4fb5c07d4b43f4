/*
 * Runs the writer's queued tasks one by one in queue order until one clears its writing flag; take
 * blocks while the queue is empty.
 */
package hms.variables.hdf;

class WriterLoop implements Runnable {

    final HdfResultsWriter writer;

    WriterLoop(HdfResultsWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        while (writer.writing) {
            try {
                Runnable runnable = (Runnable) writer.writeQueue.take();
                runnable.run();
            } catch (InterruptedException ex) {
                // ignored; the loop re-checks the writing flag
            }
        }
    }
}
