/*
 * Reads and writes SeasonPass rows and their linked Customer and Barcode rows through DBFlow
 * transactions on AppDatabase. getAll and save each come in a listener version and a Task version,
 * and the Task versions return SeasonPassBridge snapshots. Saving must keep its order: first the
 * pass, then the customer and barcode, each given that pass's id in seasonPassId. Reads run on
 * DBFlow's async transaction queue and report from the query-result callback, while saves use
 * executeSync and block the calling thread.
 */
package biz.te2.seasonpasses.database.dao

import biz.te2.seasonpasses.database.AppDatabase
import biz.te2.seasonpasses.model.Barcode
import biz.te2.seasonpasses.model.Customer
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.listeners.GenericListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

object SeasonPassDAO {

	const val TAG = "SeasonPassDAO"

	/**
	 * Loads every SeasonPass row asynchronously and hands the whole list to the listener. An empty
	 * table gives an empty list.
	 */
	fun getAll(listener: GenericListener<List<SeasonPass>>?) {
		FlowManager.getDatabase(AppDatabase::class.java)
				.beginTransactionAsync(QueryTransaction.Builder<SeasonPass>(SQLite.select()
						.from(SeasonPass::class.java))
						.queryResult { _, tResult ->
							listener?.success(tResult.toList())
							// The list is already built by toList, so closing the cursor
							// afterwards does not affect what the listener received.
							tResult.close()
						}.build())
				.build()
				.execute()
	}

	/**
	 * Runs the same query as the listener version, but flattens each row into a SeasonPassBridge.
	 * The Task completes from the transaction's callback thread.
	 */
	fun getAll(): Task<List<SeasonPassBridge>> {
        val source = TaskCompletionSource<List<SeasonPassBridge>>()
        FlowManager.getDatabase(AppDatabase::class.java)
                .beginTransactionAsync(QueryTransaction.Builder(SQLite.select()
                        .from(SeasonPass::class.java))
                        .queryResult { _, cursorResult ->
                            val list = cursorResult.toList().map {
	                            // Missing links give nulls: a pass with no customer yields
	                            // customerFirstName = null and customerLastName = null.
	                            SeasonPassBridge(
		                            id = it.id,
		                            passDescription = it.passDescription,
		                            barcodeNumber = it.barcode?.data,
		                            customerFirstName = it.customer?.firstName,
		                            customerLastName = it.customer?.lastName
	                            )
                            }
                            source.setResult(list)
                        }.build())
                .build()
                .execute()
        return source.task
    }

	/**
	 * Saves the pass, customer and barcode in three synchronous transactions, one after another.
	 * An exception in any step skips the later steps and calls fail(null) instead of
	 * success(null).
	 */
	fun save(saveSeasonPassListener: GenericListener<Void>?, seasonPass: SeasonPass?) {
		try { // save season pass
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<SeasonPass>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

			// set foreign key for customer
			seasonPass?.customer?.seasonPass = seasonPass
			// The id is read only after the pass save has run, so it reflects that save. A null
			// pass gives 0.
			seasonPass?.customer?.seasonPassId = seasonPass?.id ?: 0
			// save customer
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<Customer>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass?.customer).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

			// set foreign key for barcode
			seasonPass?.barcode?.seasonPass = seasonPass
			// The barcode is linked the same way as the customer, with 0 when the pass is null.
			seasonPass?.barcode?.seasonPassId = seasonPass?.id ?: 0
			// save barcode
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<Barcode>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass?.barcode).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

			// notify the listener
			saveSeasonPassListener?.success(null)
		} catch (e: Exception) {
			e.printStackTrace()
			saveSeasonPassListener?.fail(null)
		}
	}

	/**
	 * Task version of save with non-null pass, customer and barcode, in the same three-step order.
	 * On success it completes with a bridge built from the saved objects. On any exception it
	 * completes with a generic exception whose message replaces the original cause.
	 */
	fun save(seasonPass: SeasonPass): Task<SeasonPassBridge> {
		val source = TaskCompletionSource<SeasonPassBridge>()
		try { // save season pass
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<SeasonPass>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

			// set foreign key for customer
			seasonPass.customer.seasonPass = seasonPass
			// This line depends on executeSync having finished the pass save before seasonPass.id
			// is read.
			seasonPass.customer.seasonPassId = seasonPass.id
			// save customer
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<Customer>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass.customer).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

			// set foreign key for barcode
			seasonPass.barcode.seasonPass = seasonPass
			seasonPass.barcode.seasonPassId = seasonPass.id
			// save barcode
			FlowManager.getDatabase(AppDatabase::class.java)
					.beginTransactionAsync(ProcessModelTransaction
							.Builder<Barcode>(ProcessModelTransaction.ProcessModel { obj, wrapper -> obj.save() })
							.addAll(seasonPass.barcode).build())
					.error(null)
					.success { transaction ->

					}
					.build()
					.executeSync()

            val result = SeasonPassBridge(
	            id = seasonPass.id,
	            passDescription = seasonPass.passDescription,
	            barcodeNumber = seasonPass.barcode.data,
	            customerFirstName = seasonPass.customer.firstName,
	            customerLastName = seasonPass.customer.lastName
            )
            source.setResult(result)
		} catch (e: Exception) {
			e.printStackTrace()
			source.setException(Exception("season pass failed to save to db"))
		}
		return source.task
	}

	/**
	 * Deletes only the pass row through the model's own delete. No customer or barcode delete is
	 * issued here.
	 */
	fun delete(seasonPass: SeasonPass) {
		seasonPass.delete()
	}

	/**
	 * Loads all passes asynchronously, clears isNew on each and saves them one at a time inside
	 * the query callback. toListClose closes the cursor once the rows are read.
	 */
	fun markAsNotNew() {
		val transaction = QueryTransaction.Builder<SeasonPass>(SQLite.select()
				.from(SeasonPass::class.java))
				.queryResult { transaction, tResult ->
					val list = tResult.toListClose()
					for (seasonPass in list) {
						seasonPass.isNew = false
						seasonPass.save()
					}
				}
				.build()
		FlowManager.getDatabase(AppDatabase::class.java)
				.beginTransactionAsync(transaction)
				.build()
				.execute()
	}

	/**
	 * Reports true when at least one pass exists and false for a null or empty list. For example,
	 * zero rows gives success(false).
	 */
	fun getIfUserHasSeasonPasses(listener: GenericListener<Boolean>) {
		SeasonPassDAO.getAll(object : GenericListener<List<SeasonPass>> {
			override fun success(response: List<SeasonPass>?) {
				if (response != null) {
					listener.success(response.isNotEmpty())
				} else {
					listener.success(false)
				}
			}

			override fun fail(error: String) {
				listener.fail(error)
			}
		})
	}
}
