/*
 * Acts as a process-wide singleton that connects the resource list editor screen with two objects
 * registered from elsewhere: a move callback, which supplies the source resource, and a list
 * provider, which supplies the current resource, the list and replacement. The intent builders
 * start ResourceListEditorActivity with the group and an "operation" extra of "edit" or "move".
 * Each getter returns null, and replaceResource does nothing, while its backing object is
 * unregistered. Registrations live in the static instance until they are replaced by another
 * setter call.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ResourceListEditorActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class ResourceEditorManager {
    /**
     * The instance is created when the class loads, so getInstance returns the same object every
     * time.
     */
    private static ResourceEditorManager instance = new ResourceEditorManager();
    private ResourceReplaceCallback moveCallback;
    private ResourceListProvider listProvider;

    public interface ResourceListProvider {
        Resource getCurrentResource();

        List<Resource> getResourceList();
        void replaceResource(Resource oldResource, Resource newResource);
    }

    public interface ResourceReplaceCallback {
        Resource getResource();
        void replaceResource(Resource oldResource, Resource newResource);
    }

    public static ResourceEditorManager getInstance() {
        return instance;
    }

    /**
     * The group goes in as an extra, which compiles only because Group is Serializable or
     * Parcelable. The "operation" value is what tells the editor this launch is for editing.
     */
    public Intent createEditIntent(Context context, Group group) {
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "edit");
        return intent;
    }

    public Intent createMoveIntent(Context context, Group group) {
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "move");
        return intent;
    }

    /**
     * The source comes from the move callback and the target from the list provider, so a move
     * needs both of them registered.
     */
    public Resource getSourceResource() {
        return this.moveCallback != null ? this.moveCallback.getResource() : null;
    }

    public Resource getTargetResource() {
        return this.listProvider != null ? this.listProvider.getCurrentResource() : null;
    }

    public List<Resource> getResourceList() {
        return this.listProvider != null ? this.listProvider.getResourceList() : null;
    }

    /**
     * Replacement is forwarded to the list provider only.
     */
    public void replaceResource(Resource resource, Resource newResource) {
        if (this.listProvider != null) {
            this.listProvider.replaceResource(resource, newResource);
        }
    }

    public void setMoveCallback(ResourceReplaceCallback resourceReplaceCallback) {
        this.moveCallback = resourceReplaceCallback;
    }

    public void setListProvider(ResourceListProvider resourceListProvider) {
        this.listProvider = resourceListProvider;
    }
}
