package com.branorio.pdnaex.hwmodel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Configuration document that can be stored on disk or retrieved from it.
 */
public class StorableConfig extends ConfigMap {

    /**
     * Create new configuration with a doc type.
     */
    public StorableConfig(String docType) {
        // The doc type is stored under DOC_TYPE_KEY so that a dumped and reloaded copy passes the
        // private constructor's check.
        mRootConfig.put(DOC_TYPE_KEY, docType);
    }

    private StorableConfig(Map<String, Object> rootObject) {

        super(rootObject);

        // Every loaded document must carry DOC_TYPE_KEY; one without it is rejected with
        // IllegalArgumentException.
        if (!rootObject.containsKey(DOC_TYPE_KEY)) {
            throw new IllegalArgumentException("Invalid configuration document");
        }
    }

    /**
     * Construct configuration document from YAML string.
     */
    public static StorableConfig newFromYamlStr(String yamlStr) {
        // A document whose top level is not a mapping fails this cast with ClassCastException.
        return new StorableConfig((Map<String, Object>)createYamlInstance().load(yamlStr));
    }

    /**
     * Construct list of configuration documents from a YAML string.
     */
    public static List<StorableConfig> newFromMultiYamlStr(String yamlStr) {

        List<StorableConfig> conf = new ArrayList<StorableConfig>();

        for (Object doc: createYamlInstance().loadAll(yamlStr)) {
            // Each document in the stream becomes one entry, in stream order.
            conf.add(new StorableConfig((Map<String, Object>)doc));
        }

        return conf;
    }

    /**
     * Construct configuration document by reading a YAML file.
     */
    public static StorableConfig newFromYamlFile(File f)
            throws FileNotFoundException, IOException {

        BufferedReader br = new BufferedReader(new FileReader(f));

        StorableConfig conf;
        try {
            conf = new StorableConfig((Map<String, Object>)createYamlInstance().load(br));
        } finally {
            br.close();
        }

        return conf;
    }

    /**
     * Construct list of configuration documents by reading
     * a YAML file that contains multiple documents.
     */
    public static List<StorableConfig> newFromMultiYamlFile(File f)
            throws FileNotFoundException, IOException {

        List<StorableConfig> conf = new ArrayList<StorableConfig>();

        BufferedReader br = new BufferedReader(new FileReader(f));

        // loadAll parses lazily while iterating, so the reader must stay open until the loop
        // finishes.
        try {
            for (Object doc: createYamlInstance().loadAll(br)) {
                conf.add(new StorableConfig((Map<String, Object>)doc));
            }
        } finally {
            br.close();
        }

        return conf;
    }

    /**
     * Get document type.
     */
    public String getDocType() {
        return getString(DOC_TYPE_KEY);
    }

    /**
     * A new Yaml is built on each call because Yaml instances are not thread-safe. SafeConstructor
     * builds only standard types such as maps, lists and scalars.
     */
    private static Yaml createYamlInstance() {

        DumperOptions options = new DumperOptions();
        // Start and end markers delimit each dumped document, so concatenated output can be read
        // back by the multi-document loaders.
        options.setExplicitStart(true);
        options.setExplicitEnd(true);

        return new Yaml(new SafeConstructor(), new Representer(), options);
    }

    /**
     * Get document in YAML format as a string.
     */
    public String toYamlStr() {
        return createYamlInstance().dump(mRootConfig);
    }

    /**
     * Write multiple documents into a YAML string.
     */
    public static String writeAllToYamlStr(List<StorableConfig> docs) {
        String yamlStr = "";
        for (StorableConfig conf : docs) {
            // Plain concatenation works because each dump already carries its own markers.
            yamlStr += conf.toYamlStr();
        }
        return yamlStr;
    }

    /**
     * Write document to file in a YAML format.
     */
    public void writeToYamlFile(File f) throws IOException {

        Writer writer = new BufferedWriter(new FileWriter(f));
        writer.write(toYamlStr());
        writer.close();
    }

    /**
     * Write multiple documents to file in a YAML format.
     */
    public static void writeAllToYamlFile(List<StorableConfig> confList, File f)
            throws IOException {

        Writer writer = new BufferedWriter(new FileWriter(f));

        for (StorableConfig conf : confList) {
            writer.write(conf.toYamlStr());
        }

        writer.close();
    }

    /**
     * Configuration key that holds information about the document type.
     */
    public static final String DOC_TYPE_KEY = "DocType";
}
