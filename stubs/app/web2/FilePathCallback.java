// A plain stand-in for the X5 browser engine SDK's file-chooser callback type (the X5 renderer is not rebuilt).
package app.web2;

public interface FilePathCallback {
}
