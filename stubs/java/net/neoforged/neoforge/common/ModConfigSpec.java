// Stand-in for NeoForge's ModConfigSpec: values hold their default until set; a refused value falls back to it.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded() {
        loaded = true;
    }

    public static class ConfigValue<T> {
        public final String name;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(String name, T defaultValue, Predicate<Object> validator) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            // Gives the value even before the spec is loaded, unlike NeoForge, which throws an
            // IllegalStateException then.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T v) {
            value = validator.test(v) ? v : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean def) {
            super(name, def, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int def, int min, int max) {
            super(name, def, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double def, double min, double max) {
            super(name, def, o -> o instanceof Double d && d >= min && d <= max);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String name, E def) {
            super(name, def, def.getDeclaringClass()::isInstance);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        public Builder comment(String comment) {
            // The comment is dropped here, while NeoForge attaches it to the next value defined.
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(name, def));
        }

        public <T> ConfigValue<T> define(String name, T def, Predicate<Object> validator) {
            return add(new ConfigValue<>(name, def, validator));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(name, def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(name, def, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(new EnumValue<>(name, def));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }
}
