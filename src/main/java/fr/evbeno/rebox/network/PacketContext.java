package fr.evbeno.rebox.network;

import net.minecraft.world.entity.player.Player;

/**
 * Contexte de réception d'un {@link ReboxPayload} : fournit le joueur émetteur et l'exécution
 * des tâches.
 */
public interface PacketContext
{
	/** Joueur émetteur du paquet. */
	Player player();

	/** Exécute la tâche ; par défaut, immédiatement. */
	default void enqueueWork(Runnable task)
	{
		// By default the task runs synchronously on the calling thread; an implementation may
		// override this to defer it.
		task.run();
	}
}
