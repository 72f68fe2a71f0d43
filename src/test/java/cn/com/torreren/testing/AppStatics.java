package cn.com.torreren.testing;

import android.content.Context;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric gives every test a new Application and new data folders but keeps the classes of one
 * sandbox, so the app's singletons would carry the last test's context, database and user. This
 * clears them as a new process would: every static, non-final field of the app's classes that
 * holds a Context, a singleton (a type named *Manager, *Helper, *Database, *Acquisition, *Utils)
 * or the session's user objects; and the support library's FileProvider folder cache.
 */
public final class AppStatics {
    private static List<Field> fields;

    private AppStatics() {
    }

    public static void reset() {
        if (fields == null) {
            fields = new ArrayList<Field>();
            File root = new File("target/classes");
            collect(root, new File(root, "cn/com/torreren"));
            collect(root, new File(root, "co/rentenor"));
        }
        for (Field field : fields) {
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // FileProvider keeps the folders of the first process it served (each test has new ones)
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(File root, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(root, file);
                continue;
            }
            String path = file.getPath().substring(root.getPath().length() + 1);
            if (!path.endsWith(".class") || path.matches(".*\\$\\d+.*")) {
                continue;
            }
            try {
                Class<?> type = Class.forName(path.replace(".class", "").replace(File.separatorChar, '.'), false,
                        AppStatics.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && isSessionState(field.getType())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            } catch (Throwable ignored) {
                // a class that cannot load here holds nothing of the session
            }
        }
    }

    private static boolean isSessionState(Class<?> type) {
        String name = type.getSimpleName();
        return Context.class == type || name.endsWith("Manager") || name.endsWith("Helper") || name.endsWith("Database")
                || name.endsWith("Acquisition") || name.endsWith("Utils") || name.equals("UserProfile")
                || name.equals("ThirdPartMode") || name.equals("UserCardInfo");
    }
}
