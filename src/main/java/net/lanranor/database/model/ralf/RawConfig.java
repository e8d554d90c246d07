package net.lanranor.database.model.ralf;

/**
 * One configuration value: name is the key, info the value.
 */
public class RawConfig extends RawEntity {
    private String name;
    private String info;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
