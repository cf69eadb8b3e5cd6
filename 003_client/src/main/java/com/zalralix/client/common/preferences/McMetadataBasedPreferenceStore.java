/*
 * Implements a JFace persistent preference store that keeps its values in an outermost metadata
 * context instead of a file. Getters pull each key from that context and supply the registered
 * default, or a per-type zero, empty or false fallback, for when nothing is stored. Setters push
 * the value, notify the registered listeners with the old and new values, and set the dirty flag.
 * The workbench key-binding preference is copied from this store on construction and copied back
 * into it on save, just before the context is persisted.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataPersistenceService;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.metadata.MiMetadataPreferenceProvider;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class McMetadataBasedPreferenceStore implements IPersistentPreferenceStore {

  /**
   * Listeners are called in the order they were added, on the thread that performs the change.
   */
  private final MiList<IPropertyChangeListener> changeListeners = McTypeSafe.createArrayList();
  private final MiMetadataPersistentContext metadataContext;
  /**
   * Keys are McKey.key(name); values are the boxed objects passed to setDefault, so one key holds
   * only the type of its last setDefault.
   */
  private final MiMap<MiKey, Object> defaultValues = McTypeSafe.createHashMap();

  /**
   * Set by setValue when a value changes, and by putValue and setToDefault every time; read
   * through needsSaving().
   */
  private boolean needsSaving;
  /**
   * Maps each boxed type to its fallback default, used when a name has no registered default.
   */
  private final MiMap<Class<?>, Object> defaultDefaultValues = McTypeSafe.createHashMap();

  McMetadataBasedPreferenceStore(final MiMetadataPersistenceService metadataService) {
    // The preference provider reports itself as always enabled and ignores listeners.
    this.metadataContext = McMetadataContext.outermostContext(metadataService, new MiMetadataPreferenceProvider() {

      @Override
      public void addListener(final MiPreferenceChangeListener preferenceChangeListener) {
        // no-op
      }

      @Override
      public boolean isEnabled() {
        return true;
      }
    });
    // The fallbacks must exist before loadBindings, because its getString call needs the String
    // fallback when no default is registered for the bindings key.
    setupDefaultDefaults();
    loadBindings();
  }

  private void setupDefaultDefaults() {
    setupDefaultDefault(Integer.valueOf(0));
    setupDefaultDefault("");
    setupDefaultDefault(Long.valueOf(0));
    setupDefaultDefault(Boolean.valueOf(false));
    setupDefaultDefault(Float.valueOf(0));
    setupDefaultDefault(Double.valueOf(0));
  }

  private <T> void setupDefaultDefault(final T t) {
    // Keyed by runtime class, so Integer.valueOf(0) registers under Integer.class, the same class
    // that getDefaultInt asks for.
    this.defaultDefaultValues.put(t.getClass(), t);
  }

  @Override
  public void addPropertyChangeListener(final IPropertyChangeListener listener) {
    this.changeListeners.add(listener);
  }

  @Override
  public void removePropertyChangeListener(final IPropertyChangeListener listener) {
    this.changeListeners.removeTS(listener);
  }

  @Override
  public void firePropertyChangeEvent(final String name, final Object oldValue, final Object newValue) {
    final PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
    for ( final IPropertyChangeListener listener : this.changeListeners ) {
      listener.propertyChange(event);
    }
  }

  @Override
  public boolean contains(final String name) {
    // An empty default provider is passed, so a registered default does not count. A stored empty
    // string also counts as absent.
    return !metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.empty()).stringValue().isEmpty();
  }

  private <T> T getDefault(final String name, final Class<T> type) {
    final Object defaultDefaultValue = this.defaultDefaultValues.getTS(type);
    // With setDefault("x", 5), getDefaultInt("x") gives 5, and an unknown name gives 0.
    // getDefaultLong("x") then fails in type.cast, because the stored default is an Integer, not a
    // Long.
    final Object value = this.defaultValues.getOptTS(McKey.key(name)).getElse(defaultDefaultValue);
    return type.cast(value);
  }

  @Override
  public boolean getDefaultBoolean(final String name) {
    return getDefault(name, Boolean.class).booleanValue();
  }

  @Override
  public double getDefaultDouble(final String name) {
    return getDefault(name, Double.class).doubleValue();
  }

  @Override
  public float getDefaultFloat(final String name) {
    return getDefault(name, Float.class).floatValue();
  }

  @Override
  public int getDefaultInt(final String name) {
    return getDefault(name, Integer.class).intValue();

  }

  @Override
  public long getDefaultLong(final String name) {
    return getDefault(name, Long.class).longValue();
  }

  @Override
  public String getDefaultString(final String name) {
    final Object defaultDefaultValue = this.defaultDefaultValues.getTS(String.class);
    final Object value = this.defaultValues.getOptTS(McKey.key(name)).getElse(defaultDefaultValue);
    // Uses toString instead of a cast, so any default reads as text: setDefault("x", 5) makes
    // getDefaultString("x") return "5".
    return value.toString();
  }

  @Override
  public boolean isDefault(final String name) {
    // True whenever a default is registered for the name, whatever the current stored value is.
    return this.defaultValues.containsKeyTS(McKey.key(name));
  }

  private <T> void setDefaultValue(final String name, final T value) {
    this.defaultValues.put(McKey.key(name), value);
  }

  @Override
  public void setDefault(final String name, final double defaultValue) {
    setDefaultValue(name, defaultValue);
  }

  @Override
  public void setDefault(final String name, final float defaultValue) {
    setDefaultValue(name, defaultValue);
  }

  @Override
  public void setDefault(final String name, final int defaultValue) {
    setDefaultValue(name, defaultValue);
  }

  @Override
  public void setDefault(final String name, final long defaultValue) {
    setDefaultValue(name, defaultValue);
  }

  @Override
  public void setDefault(final String name, final String defaultObject) {
    setDefaultValue(name, defaultObject);
  }

  @Override
  public void setDefault(final String name, final boolean defaultValue) {
    setDefaultValue(name, Boolean.valueOf(defaultValue));
  }

  @Override
  public void setToDefault(final String name) {
    // Removes the stored value, fires the change to the default and marks the store dirty.
    final String oldValue = getString(name);
    // The old value is read as a string before removal, and the event's new value is the
    // registered default object or null. Old and new may therefore differ in type, for example "7"
    // and Integer 5.
    this.metadataContext.removeMetadata(metadataKey(name), MeMetadataRemovePolicy.KEEP_DEFAULTS);
    firePropertyChangeEvent(name, oldValue, this.defaultValues.getOptTS(McKey.key(name)).getElse(null));
    this.needsSaving = true;
  }

  private MiMetadataKey metadataKey(final String name) {
    return McMetadataKey.create(McKey.key(name));
  }

  /**
   * Getters
   */
  @Override
  public boolean getBoolean(final String name) {
    // The default provider wraps the registered or fallback default, so an unstored key yields
    // that default.
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultBoolean(name))).toBoolean();
  }

  @Override
  public double getDouble(final String name) {
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultDouble(name))).toDouble().get()
        .doubleValue();
  }

  @Override
  public float getFloat(final String name) {
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultFloat(name))).toFloat().get()
        .floatValue();
  }

  @Override
  public int getInt(final String name) {
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultInt(name))).toInteger().get()
        .intValue();
  }

  @Override
  public long getLong(final String name) {
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultLong(name))).toLong().get().longValue();
  }

  @Override
  public String getString(final String name) {
    return this.metadataContext.pullMetadata(metadataKey(name), McMetadataDefaultValueProvider.create(getDefaultString(name))).stringValue();
  }

  /**
   * Setters
   */
  public void putValue(final String name, final String value) {
    // Pushes a raw string without firing an event and marks the store dirty even when the value is
    // unchanged.
    this.metadataContext.pushMetadata(metadataKey(name), McMetadataValue.create(value), MeMetadataPushPolicy.NO_DEFAULT);
    this.needsSaving = true;
  }

  private <T> void pushValue(final String name, final T oldValue, final T newValue, final MiMetadataValue metadataValue) {
    this.metadataContext.pushMetadata(metadataKey(name), metadataValue, MeMetadataPushPolicy.NO_DEFAULT);
    // The event is fired even when the value did not change, but only a real change sets the dirty
    // flag. For example, setValue("x", 3) while getInt("x") returns 3 notifies listeners but
    // leaves needsSaving as it was.
    firePropertyChangeEvent(name, oldValue, newValue);
    if ( !newValue.equals(oldValue) ) {
      this.needsSaving = true;
    }
  }

  @Override
  public void setValue(final String name, final double value) {
    pushValue(name, Double.valueOf(getDouble(name)), Double.valueOf(value), McMetadataValue.create(value));
  }

  @Override
  public void setValue(final String name, final float value) {
    pushValue(name, Float.valueOf(getFloat(name)), Float.valueOf(value), McMetadataValue.create(value));
  }

  @Override
  public void setValue(final String name, final int value) {
    pushValue(name, Integer.valueOf(getInt(name)), Integer.valueOf(value), McMetadataValue.create(value));
  }

  @Override
  public void setValue(final String name, final long value) {
    pushValue(name, Long.valueOf(getLong(name)), Long.valueOf(value), McMetadataValue.create(value));
  }

  @Override
  public void setValue(final String name, final String value) {
    // The old value comes from getString, which falls back to the default string when nothing is
    // stored.
    pushValue(name, getString(name), value, McMetadataValue.create(value));
  }

  @Override
  public void setValue(final String name, final boolean value) {
    pushValue(name, Boolean.valueOf(getBoolean(name)), Boolean.valueOf(value), McMetadataValue.create(value));
  }

  public boolean needsSaving() {
    return this.needsSaving;
  }

  @Override
  public void save() throws IOException {
    // Bindings are copied in first so the persisted context carries the workbench's latest key
    // bindings. Because this goes through setValue, listeners are notified and the dirty flag may
    // be set.
    saveBindings();
    this.metadataContext.persist();
  }

  // Keyboard bindings of the workbench are kept in sync with this store

  private static final String ORG_ECLIPSE_UI_COMMANDS = "org.eclipse.ui.commands"; //$NON-NLS-1$

  private void saveBindings() {
    final String bindings = WorkbenchPlugin.getDefault().getPreferenceStore().getString(ORG_ECLIPSE_UI_COMMANDS);
    setValue(ORG_ECLIPSE_UI_COMMANDS, bindings);
  }

  private void loadBindings() {
    // Runs during construction. If no bindings were stored, the default string, empty unless one
    // is registered, is written to the workbench store.
    final String bindings = getString(ORG_ECLIPSE_UI_COMMANDS);
    WorkbenchPlugin.getDefault().getPreferenceStore().setValue(ORG_ECLIPSE_UI_COMMANDS, bindings);
  }

}
