package com.hp.systinet.ifwk;

import com.hp.systinet.ifwk.ant.AntRunner;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.core.properties.HierarchicalProperties;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.main.Setup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Runs the build files of steps the way Setup does: in a copy of the stand-in product, with the
 * runtime context's properties and the step folder as base. The test steps of
 * src/test/resources/steps are copied into the product's folder teststeps.
 */
public class StepRunner {

    static {
        // message dialogs would block: the program runs on the console
        new Main().optionConsole(null);
    }

    public final File product;
    public RuntimeContext ctx;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final ByteArrayOutputStream ui = new ByteArrayOutputStream();

    public StepRunner(File dir) throws IOException {
        product = dir.getAbsoluteFile();
        copyTree(new File("target/classes/distribution").toPath(), product.toPath());
        copyTree(new File("src/test/resources/steps").toPath(), new File(product, "teststeps").toPath());
        SpringContextHelper.init(product.getPath());
        init(false);
    }

    /**
     * A new runtime context from the product's configuration file, merged with the database when
     * useDB is set.
     */
    public RuntimeContext init(boolean useDB) {
        RuntimeContextFactory.init(file("conf/setup/configuration-properties.xml").getPath(), null, false, null, useDB);
        ctx = RuntimeContextFactory.getContext();
        ctx.setProperty("install.location", product.getPath());
        return ctx;
    }

    /**
     * Points the configuration at an H2 database under the product and creates its table with the
     * product's Database step.
     */
    public void withDatabase() {
        ctx.setProperty("shared.db.url", "jdbc:h2:" + product + "/data/product");
        ctx.setProperty("shared.db.driver.dir", product + "/lib/jdbc");
        run("database", "execute");
    }

    public File file(String path) {
        return new File(product, path);
    }

    public void run(String step, String target) {
        run(step, target, new Properties());
    }

    /**
     * A test step, or else a step of the product.
     */
    public File step(String step) {
        File test = file("teststeps/" + step);
        return test.isDirectory() ? test : file("conf/setup/steps/" + step);
    }

    /**
     * Runs the target of the step's build file with the context's properties and the extra ones.
     */
    public void run(String step, String target, Properties extra) {
        String dir = step(step).getPath();
        Properties props = new HierarchicalProperties(ctx.getProperties());
        props.put(Setup.STEP_DIR_PROPERTY, dir);
        AntRunner runner = new AntRunner(dir, dir + "/build.xml", new PrintStream(log, true), ui, false);
        runner.init(props);
        runner.runAnt(target, extra);
    }

    /**
     * Runs a target that must fail and returns the message the program reports.
     */
    public String failure(String step, String target, Properties extra) {
        try {
            run(step, target, extra);
        } catch (IfwkException e) {
            return e.getMessage();
        }
        throw new AssertionError("the build did not fail");
    }

    /**
     * What the console shows: the echo output.
     */
    public String output() {
        return ui.toString();
    }

    /**
     * Everything Ant logged at info level.
     */
    public String log() {
        return log.toString();
    }

    public static Properties props(String... nameValues) {
        Properties p = new Properties();
        for (int i = 0; i < nameValues.length; i += 2) {
            p.setProperty(nameValues[i], nameValues[i + 1]);
        }
        return p;
    }

    public static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
