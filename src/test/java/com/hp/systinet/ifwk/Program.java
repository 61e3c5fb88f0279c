package com.hp.systinet.ifwk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the packaged program in a child JVM with the README's commands: the installer as
 * "java -jar target/ifwk.jar", the setup program with the jar and its libraries on the class path.
 * JAVA_HOME is this JVM's home.
 */
public class Program {

    public static final String JAR = new File("target/ifwk.jar").getAbsolutePath();
    public static final String MAIN = "com.hp.systinet.ifwk.main.Main";

    public final int exit;
    public final String out;

    private Program(int exit, String out) {
        this.exit = exit;
        this.out = out;
    }

    public static Program installer(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(java(), "-jar", JAR));
        cmd.addAll(Arrays.asList(args));
        return run(cmd, true);
    }

    /**
     * Installs the stand-in product into folder/product on the console, with the greeting Hello and
     * the extra arguments.
     */
    public static File install(File folder, String... args) throws Exception {
        File product = new File(folder, "product");
        File cfg = write(new File(folder, "install.xml"), configuration("shared.app.greeting", "Hello"));
        List<String> all = new ArrayList<String>(Arrays.asList("-c", "-u", cfg.getPath(), "-i", product.getPath()));
        all.addAll(Arrays.asList(args));
        Program p = installer(all.toArray(new String[all.size()]));
        if (p.exit != 0) {
            throw new AssertionError(p);
        }
        return product;
    }

    public static Program setup(File product, String... args) throws Exception {
        String cp = JAR + File.pathSeparator + new File("target/lib").getAbsolutePath() + File.separator + "*";
        List<String> cmd = new ArrayList<String>(Arrays.asList(java(), "-cp", cp, MAIN,
                "-Dinstall.location=" + product.getAbsolutePath()));
        cmd.addAll(Arrays.asList(args));
        return run(cmd, true);
    }

    /**
     * Runs the command, with or without JAVA_HOME, and collects its output and error output.
     */
    public static Program run(List<String> cmd, boolean javaHome) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().remove("JAVA_HOME");
        if (javaHome) {
            pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
        }
        Process p = pb.start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        }
        return new Program(p.waitFor(), out.toString("UTF-8"));
    }

    public static String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static File write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * A settings file for -u in the configuration file format.
     */
    public static String configuration(String... nameValues) {
        StringBuilder xml = new StringBuilder("<configuration>\n");
        for (int i = 0; i < nameValues.length; i += 2) {
            xml.append("  <property name=\"").append(nameValues[i]).append("\" value=\"").append(nameValues[i + 1]).append("\"/>\n");
        }
        return xml.append("</configuration>\n").toString();
    }

    public String toString() {
        return "exit " + exit + ":\n" + out;
    }
}
