/*
 * Stand-in for the host platform's stream consumer: the variables it fills in file names and
 * texts, as {name, description}.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

public class StreamTransferConsumer {

    public static final String[][] VARIABLES = {
        {"table", "name of the exported table"},
        {"timestamp", "time of the export"},
        {"date", "date of the export"},
        {"index", "number of the output file"},
    };
}
