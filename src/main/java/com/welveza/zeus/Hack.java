package com.welveza.zeus;

public class Hack {
}
