/*
 * Stand-in of Google Play Games (a sign-in service, not here): saved games and the result of
 * committing one.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

public interface Snapshots
{
	interface CommitSnapshotResult
	{
		Status getStatus();
	}
}
