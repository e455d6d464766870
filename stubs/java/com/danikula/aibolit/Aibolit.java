/* Replacement for the aibolit injection library (not served by any registry): injects views,
 * services and listeners into annotated fields and methods by reflection. */
package com.danikula.aibolit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.danikula.aibolit.annotation.AibolitSettings;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectOnItemClickListener;
import com.danikula.aibolit.annotation.InjectOnItemSelectedListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Aibolit {
  private static final List<ServicesResolver> RESOLVERS = new ArrayList<ServicesResolver>();

  public static void addServicesResolver(ServicesResolver resolver) {
    RESOLVERS.add(0, resolver); // the newest resolver answers first
  }

  public static void setInjectedContentView(Activity activity, int layoutId) {
    activity.setContentView(layoutId);
    doInjections(activity, activity.getWindow().getDecorView());
  }

  public static void setInjectedContentView(Dialog dialog, int layoutId) {
    dialog.setContentView(layoutId);
    doInjections(dialog, dialog.getWindow().getDecorView());
  }

  /** Injects a view holder: its views are looked up in the holder itself. */
  public static void doInjections(Object holder) {
    doInjections(holder, holder instanceof View ? (View) holder : null);
  }

  public static void doInjections(Object holder, View root) {
    AibolitSettings settings = holder.getClass().getAnnotation(AibolitSettings.class);
    boolean withSuperclasses = settings != null && settings.injectSuperclasses();
    for (Class<?> clz = holder.getClass(); clz != null; clz = clz.getSuperclass()) {
      for (Field field : clz.getDeclaredFields()) {
        injectField(holder, root, field);
      }
      for (Method method : clz.getDeclaredMethods()) {
        injectListener(holder, root, method);
      }
      if (!withSuperclasses) {
        break;
      }
    }
  }

  private static void injectField(Object holder, View root, Field field) {
    Object value;
    if (field.isAnnotationPresent(InjectView.class)) {
      value = findView(root, field.getAnnotation(InjectView.class).value());
    } else if (field.isAnnotationPresent(InjectService.class)) {
      value = resolve(field.getType());
    } else {
      return;
    }
    try {
      field.setAccessible(true);
      field.set(holder, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot inject " + field, e);
    }
  }

  private static void injectListener(final Object holder, View root, final Method method) {
    if (method.isAnnotationPresent(InjectOnClickListener.class)) {
      findView(root, method.getAnnotation(InjectOnClickListener.class).value())
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              invoke(holder, method, view);
            }
          });
    } else if (method.isAnnotationPresent(InjectOnItemClickListener.class)) {
      ((AdapterView<?>) findView(root, method.getAnnotation(InjectOnItemClickListener.class).value()))
          .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              invoke(holder, method, parent, view, position, id);
            }
          });
    } else if (method.isAnnotationPresent(InjectOnItemSelectedListener.class)) {
      ((AdapterView<?>) findView(root, method.getAnnotation(InjectOnItemSelectedListener.class).value()))
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              invoke(holder, method, parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
          });
    }
  }

  private static View findView(View root, int id) {
    View view = root == null ? null : root.findViewById(id);
    if (view == null) {
      throw new IllegalArgumentException("No view with id 0x" + Integer.toHexString(id));
    }
    return view;
  }

  private static Object resolve(Class<?> clz) {
    for (ServicesResolver resolver : RESOLVERS) {
      Object service = resolver.resolve(clz);
      if (service != null) {
        return service;
      }
    }
    throw new IllegalArgumentException("No resolver for: " + clz);
  }

  private static void invoke(Object holder, Method method, Object... args) {
    try {
      method.setAccessible(true);
      method.invoke(holder, args);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
          : new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot call " + method, e);
    }
  }
}
