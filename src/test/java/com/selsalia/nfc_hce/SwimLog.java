package com.selsalia.nfc_hce;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import swimlog.SwimLogServer;

// The swim-log stand-in on this machine, for the tests: its URL and the lines that it logged
class SwimLog {
    static final String ID = "9774d56d682e549c";
    static Path log;
    static String url;

    // Starts it once, and empties its log once the reports of the test before have landed
    static void reset() throws Exception {
        if (url == null) {
            log = Files.createTempFile("swimlog", ".txt");
            int port = SwimLogServer.start(0, log).getAddress().getPort();
            url = "http://127.0.0.1:" + port + "/app/log.php?text=";
        }
        Thread.sleep(100);
        Files.write(log, new byte[0]);
    }

    // Waits, with a bound, until n lines are logged
    static List<String> lines(int n) throws Exception {
        for (int i = 0; i < 100 && Files.readAllLines(log).size() < n; i++) {
            Thread.sleep(50);
        }
        return Files.readAllLines(log);
    }
}
