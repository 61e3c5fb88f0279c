/*
 * Prepares input files in a copy of the product, runs the files test step's execute target once,
 * and then checks the effect of each file task. It checks SQL scripts gathered into the sql
 * folder, copies that keep existing files, the manifest Class-Path, zip archives built or skipped,
 * and an XML comparison printed to the console. A last target must fail on a missing file.
 */
package com.hp.systinet.ifwk.ant;

import static com.hp.systinet.ifwk.StepRunner.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.ifwk.StepRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StepRunner r;

    /**
     * Paths are relative to the product copy, and missing parent folders are created first.
     */
    private void write(String path, String text) throws IOException {
        File f = r.file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(r.file(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileTasksCopyScriptsManifestsArchivesAndCompare() throws Exception {
        r = new StepRunner(tmp.getRoot());
        // This leftover proves that the first add-SQL call empties the sql folder.
        write("sql/stale.sql", "old run");
        write("work/a.sql", "create table a;");
        write("work/b.sql", "create table b;");
        write("work/c.sql", "create table c;");
        // One copy target has content and the other is empty, so both sides of the keep-or-replace
        // rule are tested.
        write("work/copies/b.sql", "kept");
        write("work/copies/c.sql", "");
        // The step extends this Class-Path with lib/y.jar and lib/z.jar, as the manifest check
        // below reads.
        write("work/MANIFEST.MF", "Manifest-Version: 1.0\nClass-Path: lib/x.jar\n\n");
        write("work/old.xml", "<a><b x=\"1\" y=\"2\">t</b><c/></a>");
        // Differs from old.xml only in child order, attribute order and white space, and is
        // expected to give the empty "same" list.
        write("work/reordered.xml", "<a>\n  <c/>\n  <b y=\"2\" x=\"1\">t</b>\n</a>");
        // Each of these three files changes old.xml in one way: a text value, a missing element,
        // an added element.
        write("work/text.xml", "<a><b x=\"1\" y=\"2\">u</b><c/></a>");
        write("work/missing.xml", "<a><b x=\"1\" y=\"2\">t</b></a>");
        write("work/added.xml", "<a><b x=\"1\" y=\"2\">t</b><c/><d/></a>");
        r.run("files", "execute");

        // add-SQL: the first call clears the folder; include, inline and no modes
        assertFalse(r.file("sql/stale.sql").exists());
        assertEquals("create table c;", read("sql/c.sql"));
        assertFalse("inline does not copy the script", r.file("sql/b.sql").exists());
        assertEquals("@a.sql;\n\n-- b.sql\n\ncreate table b;", read("sql/all.sql"));

        // copy-files keeps an existing file, but replaces an empty one
        assertEquals("create table a;", read("work/copies/a.sql"));
        assertEquals("kept", read("work/copies/b.sql"));
        assertEquals("create table c;", read("work/copies/c.sql"));

        try (FileInputStream in = new FileInputStream(r.file("work/MANIFEST.MF"))) {
            assertEquals("lib/x.jar lib/y.jar lib/z.jar", new Manifest(in).getMainAttributes().getValue("Class-Path"));
        }

        String log = r.log();
        // The limit -1 keeps trailing matches, so the count is exact: plain.zip is built once and
        // ts.zip twice.
        assertEquals(1, log.split("Building zip: .*plain.zip", -1).length - 1);
        assertEquals("ignoring timestamps rebuilds", 2, log.split("Building zip: .*ts.zip", -1).length - 1);
        try (ZipFile zip = new ZipFile(r.file("work/list.zip"))) {
            // The entry is extracted to a file so its content can be compared with the source
            // script.
            Files.copy(zip.getInputStream(zip.getEntry("a.sql")), r.file("work/unzipped.sql").toPath());
        }
        assertEquals("a resource that is not a fileset keeps its content", "create table a;", read("work/unzipped.sql"));

        assertTrue(r.output(), r.output().contains("same=[] text=[/a/b[text()=\"t\"]] missing=[/a/c] added=[/a/d]"));

        // The failure message names the absent nothing.sql.
        assertTrue(r.failure("files", "missing-file", props()).contains("nothing.sql"));
    }
}
