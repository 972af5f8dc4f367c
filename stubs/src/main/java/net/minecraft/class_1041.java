package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Window (class_1041): a real GLFW window without a GL context, 854 by 480 pixels at
 * a GUI scale of 2.
 */
public class class_1041 {
    public static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;
    private final long handle;

    public class_1041() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there an X display?");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft 1.21.1 (stand-in)", 0, 0);
        if (handle == 0) {
            throw new IllegalStateException("GLFW could not open a window");
        }
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return WIDTH / SCALE;
    }

    public int method_4502() {
        return HEIGHT / SCALE;
    }

    /**
     * Fixed at 2 here, while the game derives its scale from the GUI scale option and the window
     * size.
     */
    public double method_4495() {
        return SCALE;
    }
}
