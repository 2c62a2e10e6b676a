package com.welveza.Zeus.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/** Puts a dex/jar in front of the app class loader's dex elements, so its classes win. */
public class DexUtils {

    public static void injectDexAtFirst(String dexPath, String optDir) throws Exception {
        ClassLoader appLoader = DexUtils.class.getClassLoader();
        DexClassLoader patchLoader = new DexClassLoader(dexPath, optDir, null, appLoader);
        Object appPathList = field(appLoader, "pathList");
        Object appElements = field(appPathList, "dexElements");
        Object patchElements = field(field(patchLoader, "pathList"), "dexElements");
        int a = Array.getLength(patchElements);
        int b = Array.getLength(appElements);
        Object joined = Array.newInstance(appElements.getClass().getComponentType(), a + b);
        System.arraycopy(patchElements, 0, joined, 0, a);
        System.arraycopy(appElements, 0, joined, a, b);
        Field f = findField(appPathList.getClass(), "dexElements");
        f.set(appPathList, joined);
    }

    private static Object field(Object obj, String name) throws Exception {
        return findField(obj.getClass(), name).get(obj);
    }

    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
