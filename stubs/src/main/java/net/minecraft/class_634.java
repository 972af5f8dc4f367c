package net.minecraft;

/** Stand-in for ClientPlayNetworkHandler (class_634): there is no server, so it prints what it would send. */
public class class_634 {
    public void method_45730(String command) {
        System.out.println("[server] /" + command);
    }
}
