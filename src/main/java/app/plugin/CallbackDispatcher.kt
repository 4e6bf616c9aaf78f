/*
 * Routes many callback interfaces through one class: each instance holds a target and a caseId,
 * every override casts target to the type it needs, and handle, onComplete and then also branch on
 * caseId. Finished auth tasks reach a PigeonResult as success, complete or error. Firestore
 * continuations turn task results into snapshots, check transaction read versions or decode
 * batch-get responses. Other overrides install an auth provider under a lock, run an index
 * backfill pass, pass IME content to a view, relay key event replies and turn meter readings into
 * an activity result. A target of the wrong runtime type fails with ClassCastException.
 */
package app.plugin

import auth.AppCheckProviderHolder
import auth.AuthTokenProvider

import authmodel.ActionCodeEmailData
import authmodel.ActionCodeResultData
import authmodel.AuthResultData
import authmodel.InternalAuthProvider
import authmodel.SignInMethodsResult

import capture.BitmapHolder

import channel.MessageReply

import checks.Assert

import common.PluginUtils

import content.ContentInfoBuilder
import content.ContentInfoBuilderCompat
import content.ViewContentHelper

import contentapi.ContentInfoBuilderApi31

import converters.PigeonConverter

import core.CoreTransaction
import core.ViewSnapshot

import deferred.DeferredHandler
import deferred.ValueProvider

import firestoreapi.FirestoreDocumentReference
import firestoreapi.FirestoreDocumentSnapshot
import firestoreapi.FirestoreErrorCode
import firestoreapi.FirestoreException
import firestoreapi.FirestoreQuery
import firestoreapi.FirestoreQuerySnapshot
import firestoreapi.FirestoreTransaction

import inputcontent.InputContentInfoImpl

import inputmethod.InputContentInfoHolder

import keyevent.KeyEventResponseHandler

import local.DocumentsResult
import local.IndexBackfillRunner
import local.OverlayCache
import local.RemoteDocumentStore

import logging.LogFormat

import model.IndexOffset
import model.MutableDocument
import model.SnapshotVersion

import mutation.Overlay
import mutation.PatchMutation

import pigeon.PigeonActionCodeInfo
import pigeon.PigeonActionCodeInfoData
import pigeon.PigeonResult

import protos.DocumentsResponse

import remote.DatastoreClient

import serialization.DocumentDecoder

import supplier.ValueSupplier

import widget.ReceiveContentView

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

import de.hochstdigital.flutter.flutter_pixolus_plugin.R
import de.hochstdigital.flutter.flutter_pixolus_plugin.ReadingActivity

import io.belvofen.sdk.LeserResult
import io.belvofen.sdk.LeserView
import io.belvofen.sdk.LeserViewListener
import io.belvofen.sdk.Metadata
import io.belvofen.sdk.meterleser.MeterLeserResult
import io.belvofen.sdk.meterleser.Tariff

import java.util.Collections
import java.util.LinkedList
import java.util.Objects

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance is bound to one target and one caseId at construction; only handle, onComplete and
 * then read caseId, while every other override assumes one fixed target type whatever caseId
 * holds.
 */
class CallbackDispatcher(val target: Any, val caseId: Int) : MessageReply, LeserViewListener, Continuation<Any?, Any?>,
    DeferredHandler, ValueSupplier, OnSuccessListener<Any?>, OnCompleteListener<Any?> {

    /**
     * Reads the provider's value while holding the target's monitor, so the read is serialized
     * with any other code that synchronizes on the same AppCheckProviderHolder; the return of
     * LogFormat.format is not used.
     */
    private fun runLocked(future: ValueProvider) {
        synchronized((target as AppCheckProviderHolder)) {
            LogFormat.format(future.get())
        }
    }

    /**
     * caseId 4 takes the locked read path; every other value treats target as an
     * AuthTokenProvider.
     */
    override fun handle(future: ValueProvider) {
        when(caseId) {
            4-> runLocked(future)
            else -> {(target as AuthTokenProvider).also {
                synchronized(it) {
                    // Setting the provider and calling onTokenChanged happen under the provider's
                    // own lock, so code that also locks the provider sees both steps together.
                    it.internalAuthProvider = future.get() as InternalAuthProvider
                    it.onTokenChanged()
                    // The cast requires the deferred value to be a FirebaseAuth; any other
                    // InternalAuthProvider throws ClassCastException here, after onTokenChanged
                    // has already run.
                    val auth = it.internalAuthProvider as FirebaseAuth
                    val listeners = auth.c
                    listeners.add(it.idTokenListener)
                    auth.t().a(listeners.size)
                }
            }
            }
        }
    }

    /**
     * Wraps an IME content commit as a ContentInfo payload for the target view and returns true
     * only when performReceiveContent returns null.
     */
    fun commitContent(
        inputContentInfo: InputContentInfoHolder,
        flags: Int,
        bundle: Bundle?
    ): Boolean {

        var opts = bundle
        // On API 25 and above, flag bit 1 requests a read permission; if that request throws, the
        // commit returns false before anything reaches the view.
        if (Build.VERSION.SDK_INT >= 25) {
            if (flags and 1 != 0) {
                try {
                    (inputContentInfo.impl as InputContentInfoImpl).requestPermission()
                } catch (e: Exception) {
                    Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    return false
                }
                // The platform content info object is put into the extras under the androidx key
                // so the receiving side can read it.
                val parcelable = (inputContentInfo.impl as InputContentInfoImpl).getInputContentInfo() as Parcelable?
                if (opts == null) {
                    opts = Bundle()
                } else {
                    // The caller's bundle is copied rather than changed, so adding the extra
                    // leaves the Bundle that was passed in untouched.
                    opts = Bundle(opts)
                }
                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
            }
        }
        // The content uri and its description become a single-item ClipData.
        val contentInfo = inputContentInfo.impl as InputContentInfoImpl
        val clip = ClipData(contentInfo.getDescription(), ClipData.Item(
            contentInfo.getContentUri()
        ))
        // API 31 and above use the platform-backed builder, older releases fill the compat
        // builder's fields directly; source value 2 is passed the same way on both paths.
        val builder: ContentInfoBuilder = if (Build.VERSION.SDK_INT >= 31) {
            ContentInfoBuilderApi31(clip, 2)
        } else {
            ContentInfoBuilderCompat().also {

                it.clip = clip
                it.source = 2
            }
        }
        builder.setLinkUri(contentInfo.getLinkUri())
        builder.setExtras(opts)
        val payload = builder.build()
        // Any non-null return from performReceiveContent is reported as false.
        if (ViewContentHelper.performReceiveContent(target as ReceiveContentView, payload) != null) {
            return false
        }
        return true
    }

    /**
     * A null message, or one whose handled key is missing or not a boolean, reports false.
     */
    override fun reply(message: Any?) {
        // The target here is itself a CallbackDispatcher, whose own target must be the
        // KeyEventResponseHandler that gets the flag.
        var wasHandled = false
        if (message != null) {
            try {
                wasHandled = (message as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }

        ((target as CallbackDispatcher).target as KeyEventResponseHandler).onFrameworkResponse(wasHandled)
    }


    /**
     * Runs one index backfill pass: it keeps asking for the next collection group, indexes up to
     * the remaining document cap from it, advances that group's stored offset and returns how many
     * documents were processed overall.
     */
    override fun get(): Any {
        val backfiller = target as IndexBackfillRunner
        val indexManagerSource = backfiller.indexManagerSource
        val indexManager = indexManagerSource.store.indexManager
        // A null group, or one already handed out in this pass, ends the loop, so one group is
        // never processed twice per call.
        val processedCollections = HashSet<String>()
        val originalDocumentsRemainingUnderCap = backfiller.maxDocumentsToProcess
        // Example: with a cap of 50, a first group yielding 30 changed documents leaves 20; if the
        // next yields 20, the loop stops at 0 and 50 is returned.
        var documentsRemainingUnderCap = originalDocumentsRemainingUnderCap
        while (documentsRemainingUnderCap > 0) {
            val currentCollectionGroup: String? = indexManager.getNextCollectionGroupToUpdate()
            if (currentCollectionGroup == null || processedCollections.contains(currentCollectionGroup)) {
                break
            }
            android.support.v4.media.session.a_2.h(1, "IndexBackfiller", "Processing collection: %s", currentCollectionGroup)
            val collectionIndexManager = indexManagerSource.store.indexManager
            val localDocumentsView = backfiller.localStoreSource.store.localDocumentsView
            // Reading starts after the offset stored for this group, so each pass continues where
            // the previous one stopped.
            val existingOffset = collectionIndexManager.getMinOffset(currentCollectionGroup)
            val documents =
                (localDocumentsView.remoteDocumentCache as RemoteDocumentStore).getAll(
                    currentCollectionGroup,
                    existingOffset,
                    documentsRemainingUnderCap
                )
            // Overlays are only fetched while the cap still leaves room after the remote documents
            val overlays = if (documentsRemainingUnderCap - documents.size > 0) {
                (localDocumentsView.documentOverlayCache as OverlayCache).getOverlays(
                    existingOffset.largestBatchId,
                    documentsRemainingUnderCap - documents.size,
                    currentCollectionGroup
                )
            } else {
                // With no overlays, nothing is merged and largestBatchId below stays at -1.
                HashMap<Any?, Any?>()
            }
            // -1 stands for no overlay seen; the stored offset's batch id wins over it in the max
            // taken further down.
            var largestBatchId = -1
            for (overlay in overlays.values as Collection<Overlay>) {
                // An overlay whose key was not read gets a base document: the stored remote
                // document when the mutation is a patch, since a patch applies onto existing
                // fields, and an invalid placeholder otherwise.
                if (!documents.containsKey(overlay.mutation.key)) {
                    val mutation = overlay.mutation
                    val key = mutation.key
                    documents.put(
                        key,
                        if (mutation is PatchMutation) (localDocumentsView.remoteDocumentCache as RemoteDocumentStore).get(
                            key
                        ) else MutableDocument.newInvalidDocument(key)
                    )
                }
                // The highest batch id is tracked over all fetched overlays, including those whose
                // key was already present.
                largestBatchId = Math.max(largestBatchId, overlay.largestBatchId)
            }
            localDocumentsView.populateOverlays(overlays, documents.keys)
            val result = DocumentsResult.fromOverlayedDocuments(
                largestBatchId,
                localDocumentsView.computeViews(documents, overlays, Collections.emptySet())
            )
            val changedDocuments = result.documents
            collectionIndexManager.updateIndexEntries(changedDocuments)

            // The new offset is the largest document offset among the changed documents and never
            // lower than the existing one; if none compares greater, the old read time and key are
            // reused.
            var maxOffset = existingOffset
            val iterator = changedDocuments.iterator()
            while (iterator.hasNext()) {
                val candidateOffset =
                    IndexOffset.fromDocument((iterator.next() as Map.Entry<*, *>).value as MutableDocument)
                if (candidateOffset.compareTo(maxOffset) > 0) {
                    maxOffset = candidateOffset
                }
            }
            val newOffsetReadTime = maxOffset.readTime
            // The batch id is taken apart as the max of the result's and the old offset's ids, so
            // it never moves backwards even when the document part of the offset stays put.
            val newOffsetBatchId: Int = Math.max(result.largestBatchId, existingOffset.largestBatchId)
            val newOffset = IndexOffset(newOffsetReadTime, maxOffset.documentKey, newOffsetBatchId)
            android.support.v4.media.session.a_2.h(
                1,
                "IndexBackfiller",
                "Updating offset: %s",
                newOffset
            )
            collectionIndexManager.updateCollectionGroup(currentCollectionGroup, newOffset)
            // Subtracting the count actually indexed, not the requested cap, leaves the rest of
            // the budget for the next group.
            documentsRemainingUnderCap -= changedDocuments.size()
            processedCollections.add(currentCollectionGroup)
        }
        // Starting cap minus what remains equals documents processed in this pass; 0 when no group
        // was available.
        return originalDocumentsRemainingUnderCap - documentsRemainingUnderCap
    }

    /**
     * Forwards a finished task to target as a PigeonResult: on failure every case sends the
     * exception through PluginUtils.parseException, and on success the case picks the payload,
     * such as a converted auth result, a string, sign-in methods, action code info or a bare
     * complete().
     */
    override fun onComplete(task: Task<Any?>) {

        val callback: Any = target
        when(caseId) {
            17->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }18->{
                // Cases 18, 24, 25 and 28 carry no value back and only signal completion.
                if (task.isSuccessful) {
                    (callback as PigeonResult).complete()
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            19->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(task.result as String?)
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            20->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            21->{
                if (task.isSuccessful) {
                    // The result must be non-null here, as the !! on the next line throws
                    // otherwise.
                    val actionCodeResult = task.result as ActionCodeResultData?
                    val operationCode = actionCodeResult!!.operation
                    // Renumbers the operation code for the pigeon side, e.g. 1 becomes 3 and 4
                    // becomes 5; code 3 and any unknown code give 0.
                    val pigeonOperation = when (operationCode) {
                        0 ->  2
                        1 ->  3
                        2 ->  4
                        4 ->  5
                        5 ->  6
                        6 ->  7
                        else ->  0
                    }
                    val codeInfo = actionCodeResult.info
                    var infoEmail: String? = null
                    val infoPreviousEmail: String?
                    if (codeInfo != null && operationCode == 1 || operationCode == 0) {
                        infoEmail = codeInfo!!.getEmail()
                        infoPreviousEmail = null
                    } else if (operationCode != 2 && operationCode != 5) {
                        infoPreviousEmail = null
                    } else {
                        // Codes 2 and 5 without info throw NullPointerException here, before the
                        // cast.
                        Objects.requireNonNull(codeInfo)
                        val emailInfo = codeInfo as ActionCodeEmailData
                        infoEmail = emailInfo.email
                        infoPreviousEmail = emailInfo.previousEmail
                    }
                    val infoData = PigeonActionCodeInfoData().apply {
                        email = infoEmail
                        previousEmail = infoPreviousEmail
                    }
                    val info = PigeonActionCodeInfo().apply {
                        // A 0 here means the operation code had no mapping, so an unknown code
                        // throws IllegalStateException out of onComplete and the callback gets
                        // neither success nor error.
                        if (pigeonOperation == 0) {
                            throw IllegalStateException("Nonnull field \"operation\" is null.")
                        }
                        operation = pigeonOperation
                        data = infoData
                    }
                    (callback as PigeonResult).success(info)
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            22->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            23->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            24->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).complete()
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            25->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).complete()
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            26->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            27->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).success((task.result as SignInMethodsResult?)!!.signInMethods)
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
            28->{
                if (task.isSuccessful) {
                    (callback as PigeonResult).complete()
                    return
                }
                (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
                return
            }
           else -> {
               // Any caseId not listed behaves like 17, 20, 22, 23 and 26, converting the result
               // with parseAuthResult.
               if (task.isSuccessful) {
                   (callback as PigeonResult).success(PigeonConverter.parseAuthResult(task.result as AuthResultData?))
                   return
               }
               (callback as PigeonResult).error(PluginUtils.parseException(task.exception))
               return
           }
        }
    }

    /**
     * Packs the meter results into a ReadingResult, sets it as the activity's OK result and
     * finishes the activity; entries that are not MeterLeserResult are skipped, and null metadata
     * throws at checkNotNull before any result is set.
     */
    override fun onLeserResult(
        leserView: LeserView?,
        list: List<LeserResult>,
        bitmap: Bitmap?,
        metadata: Metadata?
    ) {
        val results: MutableList<String> = LinkedList()
        val resultList = LinkedList<MeterLeserResult>()
        for (result in list) {
            if (result is MeterLeserResult) {
                resultList.add(result)
                // For OBIS tariffs the OBIS code is shown instead of the tariff; these strings
                // feed only the debug log further down.
                val key =
                    if (result.tariff == Tariff.OBIS) result.obis else result.tariff
                results.add((target as ReadingActivity).getString(
                    R.string.resultValue,
                    key,
                    result.cleanValue,
                    result.value,
                    result.physicalMedium,
                    result.display
                ))
            }
        }
        checkNotNull(metadata)
        // Each meter result becomes one ReadingValue with status fixed at OK and 0 as its last
        // argument.
        val readings = ArrayList<ReadingValue>(resultList.size)
        for (item in resultList) {
            //create Flutter ReadingValue object
            readings.add(ReadingValue(
                item.value,
                item.cleanValue,
                if (item.tariff == Tariff.OBIS) item.obis else item.tariff.name,
                "OK",
                0
            ))
        }
        val captureResults: MutableList<DetectedRegion> =
            ArrayList<DetectedRegion>(resultList.size)
        // Region entries take the result's height, width, x and y, with the float fields fixed at
        // 1.0 and the other string fields empty.
        for (item in resultList) {
            //create Flutter CaptureResult Value object
            captureResults.add(DetectedRegion(
                if (item.tariff == Tariff.OBIS) item.obis else item.tariff.name,
                "",
                "",
                item.cleanValue,
                "",
                1.0f,
                1.0f,
                item.height,
                item.width,
                item.x,
                item.y,
                1.0f
            ))
        }
        // BitmapHolder.bitmap is overwritten on every result, with null too.
        BitmapHolder.bitmap = bitmap
        // Frame number, elapsed seconds, torch state and zoom come from metadata; the other
        // arguments are constants.
        val r = CaptureResult(
            "OCR",
            captureResults,
            metadata.frameNumber,
            "MECHANICAL_BLACK_OR_LCD_EDL21",
            0.0,
            metadata.secondsSinceStart,
            metadata.torchOn,
            metadata.zoom
        )

        val readingResult = ReadingResult(
            readings = readings,
            metadata = r
        )
        // ReadingResult is Parcelable, so it travels to whoever started the activity as the
        // RESULT_EXTRA_READINGS extra.
        val intent = Intent()
        intent.putExtra(
            "RESULT_EXTRA_READINGS",
            readingResult
        )
        (target as ReadingActivity).setResult(Activity.RESULT_OK, intent)
        val resultStrings = StringBuilder()
        // The emptiness check is needed because the loop calls next() before hasNext(); lines are
        // joined with newlines and no trailing one.
        if (results.isNotEmpty()) {
            val iterator = results.iterator()
            while (true) {
                resultStrings.append(iterator.next())
                if (!iterator.hasNext()) {
                    break
                }
                resultStrings.append("\n")
            }
        }
        Log.d("ReadingActivity", "results = $resultStrings")
        (target as ReadingActivity).finish()
    }

    /**
     * target must be a one-argument function; the cast checks only that it is one, not its
     * parameter type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as (Any?) -> Unit).invoke(result)
    }


    /**
     * caseId 2 wraps a view snapshot as a query snapshot, 1 wraps a fetched document as a document
     * snapshot, 3 and 6 check transaction lookups, and any other value decodes a batch-get
     * response for a DatastoreClient.
     */
    override fun then(task: Task<Any?>): Any? {
        when(caseId) {
            2->{
                val query = target as FirestoreQuery
                val firestore = query.firestore
                // A new query object is built from the target's core query and firestore instead
                // of reusing the target.
                return FirestoreQuerySnapshot(
                    FirestoreQuery(
                        query.coreQuery,
                        firestore
                    ), task.result as ViewSnapshot?, firestore
                )
            }
            1->{
                val reference = (target as FirestoreDocumentReference)
                // A missing document yields a snapshot with null data and no pending writes; true
                // is passed for every result in this case.
                val doc = task.result as MutableDocument?
                val hasPendingWrites = doc != null && doc.hasLocalMutations()

                return FirestoreDocumentSnapshot(reference.firestore, reference.key, doc, true, hasPendingWrites)
            }
            3-> {
                val transaction = target as FirestoreTransaction
                // Rethrowing makes the continuation's task fail with the same exception.
                if (!task.isSuccessful) {
                    throw task.exception!!
                }
                val docs: List<MutableDocument> =
                    task.result as List<MutableDocument>
                // A single-key lookup must return exactly one document; any other count is treated
                // as an internal error.
                if (docs.size != 1) {
                    Assert.fail( "Mismatch in docs returned from document lookup.")
                    throw NullPointerException()
                }
                val doc: MutableDocument = docs[0]
                // A found document keeps its data, a confirmed missing one gives a snapshot with
                // null data, and any other state is an internal error.
                return if (doc.isFoundDocument()) {
                    FirestoreDocumentSnapshot(
                        transaction.firestore,
                        doc.key,
                        doc,
                        false,
                        false
                    )
                } else if (doc.isNoDocument()) {
                    FirestoreDocumentSnapshot(
                        transaction.firestore,
                        doc.key,
                        null,
                        false,
                        false
                    )
                } else {
                    Assert.fail(
                        "BatchGetDocumentsRequest returned unexpected document type: "
                                + MutableDocument::class.java.canonicalName
                    )
                    throw NullPointerException()
                }
            }
            // Records the version of each document read in the transaction, with
            // SnapshotVersion.NONE for a missing one, so later reads of the same key can be
            // compared.
            6-> {
                val transaction = target as CoreTransaction
                if (task.isSuccessful) {
                    for (doc in task.result as List<MutableDocument>) {
                        val docVersion: SnapshotVersion = if (doc.isFoundDocument()) {
                            doc.version
                        } else if (doc.isNoDocument()) {
                            SnapshotVersion.NONE
                        } else {
                            Assert.fail("Unexpected document type in transaction: $doc")
                            throw NullPointerException()
                        }
                        val readVersions = transaction.readVersions
                        val key = doc.key
                        // A key already read must show a doc.version equal to the recorded one,
                        // else the transaction fails with ABORTED; on a match the first recorded
                        // version stays.
                        if (readVersions.containsKey(key)) {
                            if (!(readVersions.get(key) as SnapshotVersion).equals(doc.version)) {
                                throw FirestoreException("Document version changed between two reads.", FirestoreErrorCode.ABORTED)
                            }
                            continue
                        }
                        readVersions.put(key, docVersion)
                    }
                }
                // The input task itself is the continuation's value whether or not it succeeded;
                // failures are not thrown here.
                return task
            }
            else -> {
            val client = target as DatastoreClient
            if (!task.isSuccessful) {
               val ex = task.exception
                // On an UNAUTHENTICATED error, invalidateToken is called on the channel's auth
                // provider before the exception is rethrown.
                if (ex is FirestoreException && ex.code == FirestoreErrorCode.UNAUTHENTICATED) {

                    val channel = client.channel
                    channel.authProvider.invalidateToken()
                    synchronized(channel.appCheckProvider) {}

                }
                throw task.exception!!
            }
            // Every document is decoded with the response's one read time, giving one entry per
            // response document in response order.
            val readOperation = task.result as DocumentsResponse?
                return DocumentDecoder.decodeVersion(readOperation!!.getReadTime())
                    .let { readTime ->
                        val docCount = readOperation.getDocumentsCount()
                        val results = ArrayList<Any?>(docCount)
                        for (i in 0 until docCount) {
                            results.add(DocumentDecoder.decodeDocument(readOperation.getDocuments(i), readTime))
                        }
                         results
                        }
                }

        }

    }
}
