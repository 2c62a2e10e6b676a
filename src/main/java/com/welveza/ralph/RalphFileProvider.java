package com.welveza.ralph;

import androidx.core.content.FileProvider;

public class RalphFileProvider extends FileProvider {
}
