/*
 * Builds reflection-based adapters for object types. For a requested type, a() gets an object
 * constructor from the constructor helper. getBoundFields then walks the class and each superclass
 * up to Object, keeps every declared field the excluder allows in either direction, and maps each
 * of its JSON names to a bound-field entry. That ordered map and the constructor go into a new s
 * adapter. Two fields claiming one name abort the build with IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory
  implements com.google.gson.jpush.am
{
  /**
   * Joins the requested type and a value from the displaced entry in the duplicate-name exception
   * message.
   */
  private static final String delimiter;
  final com.google.gson.jpush.internal.f constructor;
  private final com.google.gson.jpush.j namingStrategy;
  private final com.google.gson.jpush.internal.s excluder;
  
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int i = 0;
    do
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 37;
        break;
      case 1: 
        key = 33;
        break;
      case 2: 
        key = 54;
        break;
      case 3: 
        key = 96;
        break;
      default: 
        key = 53;
        break;
      }
      chars[i] = ((char)(key ^ chars[i]));
      i++;
    } while (length > i);
    delimiter = new String(chars).intern();
  }
  
  public ReflectiveTypeAdapterFactory(com.google.gson.jpush.internal.f constructor, com.google.gson.jpush.j namingStrategy, com.google.gson.jpush.internal.s excluder)
  {
    this.constructor = constructor;
    this.namingStrategy = namingStrategy;
    this.excluder = excluder;
  }
  
  // Uses the adapter declared by the field's annotation if there is one, otherwise the context's adapter.
  static com.google.gson.jpush.al getFieldAdapter(ReflectiveTypeAdapterFactory factory, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a fieldType)
  {
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (annotation != null)
    {
      // A null result from the annotation lookup falls through to the context's own adapter rather
      // than failing.
      com.google.gson.jpush.al adapter = g.a(factory.constructor, context, fieldType, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return context.a(fieldType);
  }
  
  /**
   * With no name annotation, the naming strategy supplies a single name. Otherwise the
   * annotation's primary name comes first, then its alternates in order. getBoundFields relies on
   * that order: index 0 is the only name used for serializing.
   */
  private List<String> getFieldNames(Field field)
  {
    com.google.gson.jpush.j strategy = this.namingStrategy;
    com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> names = new LinkedList<>();
    if (annotation == null)
    {
      names.add(strategy.a(field));
    }
    else
    {
      names.add(annotation.a());
      String[] alternates = annotation.b();
      for (String alternate : alternates) {
        names.add(alternate);
      }
    }
    return names;
  }
  
  private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type, Class<?> raw)
  {
    Map<String, t> result = new LinkedHashMap<>();
    // Interfaces have no instance fields to bind, so they get an empty map.
    if (raw.isInterface()) {
      return result;
    }
    // Captured once because type is reassigned to each superclass below, so the exception still
    // names the type first requested.
    Type declaredType = type.b();
    while (raw != Object.class)
    {
      for (Field field : raw.getDeclaredFields())
      {
        // Despite the method name, true here means the field is allowed in that direction.
        boolean serialize = excludeField(field, true);
        boolean deserialize = excludeField(field, false);
        // A field excluded in both directions is skipped and never made accessible.
        if ((serialize) || (deserialize))
        {
          field.setAccessible(true);
          Type fieldType = com.google.gson.jpush.internal.b.a(type.b(), raw, field.getGenericType());
          List<String> fieldNames = getFieldNames(field);
          // Keeps the first earlier entry that any of this field's names displaced.
          t previous = null;
          for (int i = 0; i < fieldNames.size(); i++)
          {
            String name = fieldNames.get(i);
            // Only the first name is used for serialization
            if (i != 0) {
              serialize = false;
            }
            com.google.gson.jpush.a.a<?> fieldToken = com.google.gson.jpush.a.a.a(fieldType);
            boolean isPrimitive = com.google.gson.jpush.internal.af.a(fieldToken.a());
            // put returns the entry already bound to that name. Example: a subclass field and a
            // superclass field both named id, or an alternate that repeats its own primary name,
            // make replaced non-null and trigger the exception below.
            t replaced = result.put(name, new r(this, name, serialize, deserialize, context, field, fieldToken, isPrimitive));
            if (previous == null) {
              previous = replaced;
            }
          }
          if (previous != null) {
            throw new IllegalArgumentException(declaredType + delimiter + previous.g);
          }
        }
      }
      // Moves up one level: the superclass's generic type is resolved against the current type,
      // and raw follows it so the loop stops at Object.
      type = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(type.b(), raw, raw.getGenericSuperclass()));
      raw = type.a();
    }
    return result;
  }
  
  // Returns true when neither the field's type nor the field itself is excluded.
  private boolean excludeField(Field field, boolean serialize)
  {
    com.google.gson.jpush.internal.s fieldExcluder = this.excluder;
    return (!fieldExcluder.a(field.getType(), serialize))
      && (!fieldExcluder.a(field, serialize));
  }
  
  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> type)
  {
    Class<Object> objectClass = Object.class;
    Class<? super T> raw = type.a();
    // Object is not assignable from primitive classes, so those get null here.
    if (!objectClass.isAssignableFrom(raw)) {
      return null;
    }
    com.google.gson.jpush.internal.ae objectConstructor = this.constructor.a(type);
    return new s<>(objectConstructor, getBoundFields(context, type, raw), (byte)0);
  }
}
