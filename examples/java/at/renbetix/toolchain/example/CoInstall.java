/*
 * Builds a command-line program with two commands: install unpacks a ZIP archive into a folder,
 * and log has subcommands show (pages through a log) and clear (deletes it). main declares the
 * commands, options and arguments, runs the parser, then dispatches on the parsed command. An
 * IOException ends the program with status 1, and any other exception, such as a command-line
 * error, ends it with status 2.
 */
package at.renbetix.toolchain.example;

import at.renbetix.toolchain.lib.util.Console;
import at.renbetix.toolchain.lib.util.FileUtil;
import at.renbetix.toolchain.lib.util.Pager;
import at.renbetix.toolchain.lib.util.StringUtil;
import at.renbetix.toolchain.lib.util.ZipUtil;
import at.renbetix.toolchain.lib.util.cli.AbstractCliCommand;
import at.renbetix.toolchain.lib.util.cli.CliApplication;
import at.renbetix.toolchain.lib.util.cli.CliArgument;
import at.renbetix.toolchain.lib.util.cli.CliCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Beispiel der Bibliothek at.renbetix.toolchain.lib: ein kleines Kommandozeilenprogramm mit
 * CliApplication, Console und Pager. Es entpackt ein ZIP-Archiv in einen Ordner, schreibt dabei
 * ein Installationsprotokoll und zeigt es seitenweise an. Aufruf siehe README.
 */
public final class CoInstall {

    public static void main(String[] args) {
        CliApplication app = new CliApplication("coinst");
        app.cliBuilder()
                .withCommand("install").withDescription("entpackt <zip> nach <dir> (ohne <dir> wird gefragt)")
                    .withOption('y', "yes").withDescription("ohne Rückfrage").done()
                    .withOption('l', "log").withDescription("Protokoll an <file> anhängen")
                        .withArgument("file", File.class).withRequired().done().done()
                    .withArgument("zip", File.class).withRequired().done()
                    .withArgument("dir", File.class).done()
                    .done()
                .withCommand("log").withDescription("Installationsprotokoll")
                    .withSubCommand("show").withDescription("zeigt <file> seitenweise an (ohne <file>: stdin)")
                        .withOption('n', "lines").withDescription("nur die letzten <count> Zeilen")
                            .withArgument("count", Integer.class).withRequired().done().done()
                        .withArgument("file", File.class).done()
                        .done()
                    .withSubCommand("clear").withDescription("löscht <file> nach Rückfrage")
                        .withArgument("file", File.class).withRequired().done()
                        .done()
                    .done();
        try {
            app.exec(args);
            CliCommand cmd = app.cli().getCommand();
            Console.debug(CoInstall.class, "Kommando %s", cmd == null ? null : cmd.getName());
            if (cmd == null) {
                // With no command given, the usage text is printed instead.
                app.cli().printUsage();
            } else if (cmd.getName().equals("install")) {
                install(cmd);
            } else if (cmd.getSubCommand().getName().equals("show")) {
                show(cmd.getSubCommand());
            } else {
                clear(cmd.getSubCommand().getArgument("file").getValue());
            }
        } catch (IOException ex) {
            Console.error(ex);
            // Status 1 marks an I/O failure, kept apart from the status 2 used for other errors
            // below.
            System.exit(1);
        } catch (Exception ex) {
            // Fehler der Kommandozeile: Meldung samt Hinweis auf --help
            Console.errln(ex.getMessage());
            System.exit(2);
        }
    }

    private static void install(CliCommand cmd) throws IOException {
        // The log option turns on Console's file logging before any other step, so the prompts and
        // messages that follow can reach the file.
        if (cmd.getOption("log").isSet()) {
            Console.logToFile(cmd.getOption("log").getArgument("file").getValue());
        }
        File zip = cmd.getArgument("zip").getValue();
        File dir = cmd.getArgument("dir").getValue();
        if (dir == null) {
            // Without the optional dir argument, the target folder is asked for on the console.
            dir = new File(Console.<Console.Text>input(Console.InputType.TEXT, "Zielordner: ").getValue());
        }
        // The archive is checked before the confirmation prompt, and a non-ZIP file exits at once
        // with status 1.
        if (!ZipUtil.isZipFile(zip)) {
            Console.error("'%s' ist kein ZIP-Archiv", zip);
            System.exit(1);
        }
        // The yes option skips the prompt, and answering NO returns without touching the folder.
        if (!cmd.getOption("yes").isSet() && Console.input(Console.InputType.CONFIRM,
                "'%s' nach '%s' entpacken?", zip, dir) == Console.Confirm.NO) {
            Console.warning("abgebrochen");
            return;
        }
        Console.Progress progress = Console.Progress.start("Entpacke %s ...", zip.getName());
        try {
            // Creates the target folder and any missing parents before unpacking.
            dir.mkdirs();
            ZipUtil.unzip(zip, dir);
            progress.done();
        } catch (IOException ex) {
            // Marks the progress display as failed, then rethrows so main reports the error and
            // exits with status 1.
            progress.failed();
            throw ex;
        }
        Console.info("'%s' nach '%s' entpackt", zip.getName(), dir);
    }

    private static void show(AbstractCliCommand cmd) throws IOException {
        File file = cmd.getArgument("file").getValue();
        // Without a file argument, the log is read from standard input and titled "stdin".
        InputStream in = file == null ? System.in : new FileInputStream(file);
        String title = file == null ? "stdin" : file.getName();
        Pager pager = Console.pager();
        pager.setSyntax(Pager.Syntax.CO_INSTALL_LOG);
        CliArgument count = cmd.getOption("lines").getArgument("count");
        if (count.isSet()) {
            String[] lines = StringUtil.fromInputStream(in).split("\n");
            int from = Math.max(0, lines.length - count.<Integer>getValue());
            pager.open(title, String.join("\n", Arrays.copyOfRange(lines, from, lines.length)) + "\n");
        } else {
            // Without the lines option, the stream goes straight to the pager.
            pager.open(title, in);
        }
    }

    private static void clear(File file) {
        // The file is deleted only on an explicit YES.
        if (Console.input(Console.InputType.CONFIRM, "'%s' löschen?", file) == Console.Confirm.YES) {
            FileUtil.delete(file);
            Console.info("'%s' gelöscht", file);
        }
    }
}
