package com.zalralix.client.analyzer.protocol.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class McAnalyzerRequestTest {

	@Test
	void updatePreferencesRejectsMissingFormatsAndNegativeDecimals() {
		assertThrows(IllegalArgumentException.class, () -> new McUpdatePreferencesRequest(null, "HH:mm", ',', 2, '.', true));
		assertThrows(IllegalArgumentException.class, () -> new McUpdatePreferencesRequest("dd.MM.yyyy", "  ", ',', 2, '.', true));
		assertThrows(IllegalArgumentException.class, () -> new McUpdatePreferencesRequest("dd.MM.yyyy", "HH:mm", ',', -1, '.', true));
		assertEquals(0, new McUpdatePreferencesRequest("dd.MM.yyyy", "HH:mm", ',', 0, '.', false).getNoOfDecimals());
	}

	@Test
	void requestsSurviveTheStreamAndReachTheirOwnVisitorMethod() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new McShowReportRequest("T1", new McWorkbenchBounds(10, 20, 800, 600)));
			out.writeObject(new McUpdatePreferencesRequest("dd.MM.yyyy", "HH:mm", ',', 2, '.', true));
			out.writeObject(new McNeedsSaveRequest());
			out.writeObject(new McShutdownRequest());
			out.writeObject(new McForcedShutdownRequest());
		}
		final List<String> seen = new ArrayList<>();
		MiAnalyzerRequest.MiVisitor visitor = new MiAnalyzerRequest.MiVisitor() {
			@Override
			public void showReportRequest(McShowReportRequest request) {
				McWorkbenchBounds bounds = request.getWorkbenchBounds();
				seen.add("show " + request.getAnalyzerTemplateId() + " " + bounds.getX() + "," + bounds.getY() + "," + bounds.getWidth() + "," + bounds.getHeight());
			}

			@Override
			public void updatePreferencesRequest(McUpdatePreferencesRequest request) {
				seen.add("prefs " + request.getDateFormat() + " " + request.getDecimalSymbol() + request.getNoOfDecimals() + request.getThousandSeparator() + " " + request.getMayShowErrorAlert());
			}

			@Override
			public void needsSaveRequest(McNeedsSaveRequest request) {
				seen.add("needsSave");
			}

			@Override
			public void shutdownRequest(McShutdownRequest request) {
				seen.add("shutdown");
			}

			@Override
			public void forcedShutdownRequest(McForcedShutdownRequest request) {
				seen.add("forcedShutdown");
			}
		};
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			for (int i = 0; i < 5; i++) {
				((MiAnalyzerRequest) in.readObject()).accept(visitor);
			}
		}
		assertEquals(List.of("show T1 10,20,800,600", "prefs dd.MM.yyyy ,2. true", "needsSave", "shutdown", "forcedShutdown"), seen);
	}
}
